package com.evlador.parser.filedetector;

/**
 * The file detector of 888 Poker, which has no parser here: it recognises no file.
 */
public class _888PokerFileDetector extends FileDetector {
}
