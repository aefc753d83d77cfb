package com.evlador.parser.equitycalculator;

/**
 * A player's all-in equity over the pots they contested, and what that equity was worth less what
 * they won, in hundredths.
 */
public final class PlayerEquity {

    /**
     * A fraction despite the name; ParseFiles multiplies it by 100 to print a percent.
     */
    private final double equityPercentage;
    /**
     * Positive when the equity was worth more than was actually won.
     */
    private final long equityDiffInCents;

    public PlayerEquity(double equityPercentage, long equityDiffInCents) {
        this.equityPercentage = equityPercentage;
        this.equityDiffInCents = equityDiffInCents;
    }

    public double getEquityPercentage() {
        return equityPercentage;
    }

    public long getEquityDiffInCents() {
        return equityDiffInCents;
    }
}
