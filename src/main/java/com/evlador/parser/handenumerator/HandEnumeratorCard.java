package com.evlador.parser.handenumerator;

/**
 * One of the 52 cards, as the hand evaluator counts it. There is one instance per card.
 */
public final class HandEnumeratorCard {

    private static final String RANKS = "23456789TJQKA";
    private static final String SUITS = "cdhs";

    /**
     * Shared instances: getInstance returns the same object for the same card every time.
     */
    private static final HandEnumeratorCard[] CARDS = new HandEnumeratorCard[52];

    static {
        for (int index = 0; index < CARDS.length; index++) {
            CARDS[index] = new HandEnumeratorCard(index);
        }
    }

    /**
     * Suit times 13 plus rank (deuce 0 to ace 12), so that the 13 bits of one suit lie side by
     * side in a {@link CardSet}.
     */
    private final int index;

    private HandEnumeratorCard(int index) {
        this.index = index;
    }

    /**
     * The card written as rank and suit, such as "Ah" or "Tc".
     */
    public static HandEnumeratorCard getInstance(String card) {
        // Anything other than exactly two characters is rejected. Both letters are case-sensitive:
        // the rank must be upper case and the suit lower case, so "ah" and "AH" both throw.
        int rank = card.length() == 2 ? RANKS.indexOf(card.charAt(0)) : -1;
        int suit = card.length() == 2 ? SUITS.indexOf(card.charAt(1)) : -1;
        if (rank < 0 || suit < 0) {
            throw new IllegalArgumentException("Not a card: " + card);
        }
        // For example "Ah" is rank 12 and suit 2, so its index is 2 * 13 + 12 = 38.
        return CARDS[suit * 13 + rank];
    }

    int getIndex() {
        return index;
    }
}
