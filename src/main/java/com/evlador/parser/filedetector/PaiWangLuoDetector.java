package com.evlador.parser.filedetector;

/**
 * The file detector of PaiWangLuo Poker, which has no parser here: it recognises no file.
 */
public class PaiWangLuoDetector extends FileDetector {
}
