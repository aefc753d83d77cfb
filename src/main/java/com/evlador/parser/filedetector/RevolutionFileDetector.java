package com.evlador.parser.filedetector;

/**
 * The file detector of Revolution, which has no parser here: it recognises no file.
 */
public class RevolutionFileDetector extends FileDetector {
}
