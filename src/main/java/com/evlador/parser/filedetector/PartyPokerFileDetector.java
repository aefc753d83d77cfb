package com.evlador.parser.filedetector;

/**
 * The file detector of PartyPoker, which has no parser here: it recognises no file.
 */
public class PartyPokerFileDetector extends FileDetector {
}
