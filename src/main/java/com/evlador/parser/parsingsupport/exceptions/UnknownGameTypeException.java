package com.evlador.parser.parsingsupport.exceptions;

/**
 * A game that the parser does not support.
 */
public class UnknownGameTypeException extends RuntimeException {

    /**
     * Unchecked, so it passes through parsing code without throws clauses.
     */
    public UnknownGameTypeException(String message) {
        super(message);
    }
}
