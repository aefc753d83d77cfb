package com.evlador.parser.filedetector;

/**
 * The file detector of SharkScope Poker Sim, which has no parser here: it recognises no file.
 */
public class SharkScopePokerSimFileDetector extends FileDetector {
}
