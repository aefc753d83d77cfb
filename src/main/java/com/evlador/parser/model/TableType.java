package com.evlador.parser.model;

/**
 * Whether a hand was played at a cash table or in a tournament.
 */
public enum TableType {
    /**
     * RING_GAMES is the cash-table value.
     */
    RING_GAMES,
    TOURNAMENTS
}
