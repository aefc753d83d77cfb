package com.evlador.parser.handenumerator;

import java.util.List;

/**
 * Placeholder until the hand evaluator lands.
 */
public final class HandEvaluatorSettings {

    public HandEvaluatorSettings(String type, CardSet board, CardSet dead, List<CardSet> holeCards) {
        throw new UnsupportedOperationException("hand evaluator not written yet");
    }
}
