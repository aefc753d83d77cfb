/*
 * A card value compared by rank and suit; its two-character text is also the key used to fetch the
 * matching hand-enumerator card.
 */
package com.evlador.parser.model;

import com.evlador.parser.handenumerator.HandEnumeratorCard;

/**
 * One playing card, written as its rank and suit, such as "Ah" or "Tc".
 */
public final class Card {

    private final char rank;
    private final char suit;

    private Card(char rank, char suit) {
        this.rank = rank;
        this.suit = suit;
    }

    public static Card valueOf(char rank, char suit) {
        return new Card(rank, suit);
    }

    public char getRank() {
        return rank;
    }

    public char getSuit() {
        return suit;
    }

    public HandEnumeratorCard toHandEnumeratorCard() {
        return HandEnumeratorCard.getInstance(toString());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Card)) {
            return false;
        }
        Card card = (Card) o;
        return rank == card.rank && suit == card.suit;
    }

    @Override
    public int hashCode() {
        // For "Ah" this is 31 * 65 + 104 = 2119; equal cards give equal hashes, since both fields
        // feed in.
        return 31 * rank + suit;
    }

    @Override
    public String toString() {
        // The leading "" makes this string concatenation; without it, rank + suit would add the
        // two chars as numbers.
        return "" + rank + suit;
    }
}
