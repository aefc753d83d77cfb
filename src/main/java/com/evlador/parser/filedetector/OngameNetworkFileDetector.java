package com.evlador.parser.filedetector;

/**
 * The file detector of the Ongame Network, which has no parser here: it recognises no file.
 */
public class OngameNetworkFileDetector extends FileDetector {
}
