package com.evlador.parser.filedetector;

/**
 * The file detector of iPoker, which has no parser here: it recognises no file.
 */
public class IPokerFileDetector extends FileDetector {
}
