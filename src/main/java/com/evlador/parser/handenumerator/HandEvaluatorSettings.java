package com.evlador.parser.handenumerator;

import java.util.List;

/**
 * What the hand evaluator is asked: the game, the board so far, the cards known to be out of the
 * deck, and the hole cards of each player in the pot. The cards are copied when the settings are
 * made, so later changes to the sets passed in do not reach them.
 */
public final class HandEvaluatorSettings {

    private final String type;
    private final long board;
    private final long dead;
    private final long[] holeCards;

    /**
     * @param type "HOLDEM", "OMAHA" or "OMAHA_HI_LO"
     * @throws IllegalArgumentException for another type
     */
    public HandEvaluatorSettings(String type, CardSet board, CardSet dead, List<CardSet> holeCards) {
        // Checked before any field is set. A null type throws NullPointerException from equals.
        if (!type.equals(HandEvaluator.HOLDEM) && !type.equals(HandEvaluator.OMAHA) && !type.equals(HandEvaluator.OMAHA_HI_LO)) {
            throw new IllegalArgumentException("Unknown game type: " + type);
        }
        this.type = type;
        this.board = board.getMask();
        this.dead = dead.getMask();
        // Player order is kept, and the evaluator returns its shares in this same order.
        this.holeCards = new long[holeCards.size()];
        for (int player = 0; player < this.holeCards.length; player++) {
            this.holeCards[player] = holeCards.get(player).getMask();
        }
    }

    String getType() {
        return type;
    }

    long getBoard() {
        return board;
    }

    long getDead() {
        return dead;
    }

    /**
     * Returns the internal array. The evaluator only reads it.
     */
    long[] getHoleCards() {
        return holeCards;
    }
}
