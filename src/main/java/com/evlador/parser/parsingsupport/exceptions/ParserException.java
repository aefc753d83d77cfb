package com.evlador.parser.parsingsupport.exceptions;

/**
 * Input that a parser cannot read.
 */
public class ParserException extends RuntimeException {

    public ParserException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), as RuntimeException sets it.
     */
    public ParserException(Throwable cause) {
        super(cause);
    }
}
