package com.evlador.parser.handenumerator;

/**
 * Placeholder until the hand evaluator lands.
 */
public final class HandEnumeratorCard {

    public static HandEnumeratorCard getInstance(String card) {
        throw new UnsupportedOperationException("hand evaluator not written yet");
    }
}
