package com.evlador.parser.filedetector;

/**
 * The file detector of Barriere Poker, which has no parser here: it recognises no file.
 */
public class BarrierePokerFileDetector extends FileDetector {
}
