package com.evlador.parser.parsingsupport.exceptions;

/**
 * A hand in which no cards were dealt to the hero.
 */
public class HandWithoutHeroException extends Exception {

    /**
     * Checked, so every caller must catch or declare it.
     */
    public HandWithoutHeroException(String message) {
        super(message);
    }
}
