package com.evlador.parser.equitycalculator;

/**
 * A player's chance of winning one pot, and the pot's size.
 */
public final class EVResult {

    /**
     * A fraction, not a percent: pot sizes are multiplied by it directly.
     */
    private final double probability;
    private final long amountInCents;

    public EVResult(double probability, long amountInCents) {
        this.probability = probability;
        this.amountInCents = amountInCents;
    }

    public double getProbability() {
        return probability;
    }

    public long getAmountInCents() {
        return amountInCents;
    }
}
