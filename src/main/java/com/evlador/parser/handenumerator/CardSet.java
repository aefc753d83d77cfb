package com.evlador.parser.handenumerator;

/**
 * Placeholder until the hand evaluator lands.
 */
public final class CardSet {

    public void add(HandEnumeratorCard card) {
        throw new UnsupportedOperationException("hand evaluator not written yet");
    }

    public void addAll(CardSet cards) {
        throw new UnsupportedOperationException("hand evaluator not written yet");
    }
}
