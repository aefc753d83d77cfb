package com.evlador.parser.handenumerator;

/**
 * Placeholder until the hand evaluator lands.
 */
public final class HandEvaluator {

    public double[] calculateEquityValue(HandEvaluatorSettings settings) {
        throw new UnsupportedOperationException("hand evaluator not written yet");
    }
}
