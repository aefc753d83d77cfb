package com.evlador.parser.filedetector;

/**
 * The file detector of Winamax Poker, which has no parser here: it recognises no file.
 */
public class WinamaxPokerFileDetector extends FileDetector {
}
