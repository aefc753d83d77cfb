/*
 * Seat counts run from 2 to 10. valueOf(int) scans them in order and throws
 * IllegalArgumentException for any other count, so 6 gives SIX_PLAYERS and 11 throws. It
 * overloads, and does not replace, the enum's own valueOf(String).
 */
package com.evlador.parser.model;

/**
 * The most players a table seats.
 */
public enum TableSize {

    TWO_PLAYERS(2),
    THREE_PLAYERS(3),
    FOUR_PLAYERS(4),
    FIVE_PLAYERS(5),
    SIX_PLAYERS(6),
    SEVEN_PLAYERS(7),
    EIGHT_PLAYERS(8),
    NINE_PLAYERS(9),
    TEN_PLAYERS(10);

    private final int maxPlayers;

    TableSize(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public static TableSize valueOf(int maxPlayers) {
        for (TableSize tableSize : values()) {
            if (tableSize.maxPlayers == maxPlayers) {
                return tableSize;
            }
        }
        throw new IllegalArgumentException("Unsupported table size: " + maxPlayers);
    }

    public int maxPlayers() {
        return maxPlayers;
    }
}
