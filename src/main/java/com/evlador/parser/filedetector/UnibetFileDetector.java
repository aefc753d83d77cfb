package com.evlador.parser.filedetector;

/**
 * The file detector of Unibet Poker, which has no parser here: it recognises no file.
 */
public class UnibetFileDetector extends FileDetector {
}
