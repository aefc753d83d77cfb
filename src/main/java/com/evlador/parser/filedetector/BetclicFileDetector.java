package com.evlador.parser.filedetector;

/**
 * The file detector of Betclic Poker, which has no parser here: it recognises no file.
 */
public class BetclicFileDetector extends FileDetector {
}
