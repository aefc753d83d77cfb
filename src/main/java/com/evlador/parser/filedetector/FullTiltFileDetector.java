package com.evlador.parser.filedetector;

/**
 * The file detector of Full Tilt Poker, which has no parser here: it recognises no file.
 */
public class FullTiltFileDetector extends FileDetector {
}
