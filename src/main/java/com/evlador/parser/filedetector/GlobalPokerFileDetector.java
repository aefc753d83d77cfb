package com.evlador.parser.filedetector;

/**
 * The file detector of Global Poker, which has no parser here: it recognises no file.
 */
public class GlobalPokerFileDetector extends FileDetector {
}
