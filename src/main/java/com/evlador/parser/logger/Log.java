/*
 * A static front over one java.util.logging logger, so callers need no logger of their own; info,
 * warning and error go out at the INFO, WARNING and SEVERE levels.
 */
package com.evlador.parser.logger;

import java.util.logging.Logger;

/**
 * The library's log, written through java.util.logging under the name "com.evlador.parser".
 */
public final class Log {

    private static final Logger LOGGER = Logger.getLogger("com.evlador.parser");

    private Log() {
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void warning(String message) {
        LOGGER.warning(message);
    }

    public static void error(String message) {
        LOGGER.severe(message);
    }
}
