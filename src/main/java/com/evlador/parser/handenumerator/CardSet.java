package com.evlador.parser.handenumerator;

/**
 * A set of cards, held as one bit per card so that the evaluator can combine sets without
 * creating objects.
 */
public final class CardSet {

    /**
     * Bit {@link HandEnumeratorCard#getIndex()} is set for each card in the set.
     */
    private long mask;

    /**
     * Adding a card already in the set changes nothing. Indexes run from 0 to 51, so every bit
     * fits in the long.
     */
    public void add(HandEnumeratorCard card) {
        mask |= 1L << card.getIndex();
    }

    public void addAll(CardSet cards) {
        mask |= cards.mask;
    }

    long getMask() {
        return mask;
    }
}
