package com.evlador.parser.filedetector;

/**
 * The file detector of CoinPoker, which has no parser here: it recognises no file.
 */
public class CoinPokerFileDetector extends FileDetector {
}
