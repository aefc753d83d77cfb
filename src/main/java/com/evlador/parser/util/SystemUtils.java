package com.evlador.parser.util;

/**
 * Facts about the system the library runs on.
 */
public final class SystemUtils {

    /**
     * Read once when the class loads: "\r\n" on Windows, "\n" on Unix-like systems.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    private SystemUtils() {
    }
}
