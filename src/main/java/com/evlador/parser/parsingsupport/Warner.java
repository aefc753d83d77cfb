package com.evlador.parser.parsingsupport;

import com.evlador.parser.logger.Log;

/**
 * Logs a warning once, and stays quiet until it is reset.
 */
public final class Warner {

    private boolean warningGiven;

    /**
     * Only the first call after construction or reset logs; later messages are dropped.
     */
    public void warn(String message) {
        if (!warningGiven) {
            warningGiven = true;
            Log.warning(message);
        }
    }

    public void resetWarning() {
        warningGiven = false;
    }

    public boolean isWarningGiven() {
        return warningGiven;
    }
}
