/*
 * Wraps one player's card array as given, without copying, and compares by element order, so the
 * same cards in another order are unequal.
 */
package com.evlador.parser.model;

import com.evlador.parser.handenumerator.CardSet;

import java.util.Arrays;

/**
 * The cards one player holds, in the order they were dealt or shown.
 */
public final class Cards {

    private final Card[] cards;

    public Cards(Card[] cards) {
        this.cards = cards;
    }

    public Card[] getCards() {
        return cards;
    }

    /**
     * Builds a new set on each call, adding each card through its text form.
     */
    public CardSet toCardSet() {
        CardSet cardSet = new CardSet();
        for (Card card : cards) {
            cardSet.add(card.toHandEnumeratorCard());
        }
        return cardSet;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cards && Arrays.equals(cards, ((Cards) o).cards);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(cards);
    }

    @Override
    public String toString() {
        return Arrays.toString(cards);
    }
}
