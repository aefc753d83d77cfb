package com.evlador.parser.filedetector;

/**
 * The file detector of the Winning Poker Network, which has no parser here: it recognises no file.
 */
public class WinningNetworkFileDetector extends FileDetector {
}
