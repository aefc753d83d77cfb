package com.evlador.parser.model;

/**
 * The betting rounds of a hand.
 */
public enum Street {
    /**
     * Declared in playing order, so ordinal comparison gives street order.
     */
    PREFLOP,
    FLOP,
    TURN,
    RIVER
}
