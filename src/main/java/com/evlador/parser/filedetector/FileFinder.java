package com.evlador.parser.filedetector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Tells whether a file, or a text, is one a network's parsers read.
 */
public interface FileFinder {

    /**
     * Declared to throw IOException, so an implementation may read the file's contents.
     */
    boolean match(File file, Charset charset) throws IOException;

    boolean match(String handHistoryText);
}
