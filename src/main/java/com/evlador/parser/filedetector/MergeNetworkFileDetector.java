package com.evlador.parser.filedetector;

/**
 * The file detector of the Merge Network, which has no parser here: it recognises no file.
 */
public class MergeNetworkFileDetector extends FileDetector {
}
