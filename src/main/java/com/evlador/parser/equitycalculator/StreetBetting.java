package com.evlador.parser.equitycalculator;

import java.util.List;

/**
 * The pots one street's betting made, and the whole pot at its end.
 */
public final class StreetBetting {

    private final List<StreetPot> pots;
    /**
     * The street's starting pot plus every bet made on it, folders included; the next street
     * starts from it.
     */
    private final long totalPot;

    public StreetBetting(List<StreetPot> pots, long totalPot) {
        this.pots = pots;
        this.totalPot = totalPot;
    }

    public List<StreetPot> getPots() {
        return pots;
    }

    public long getTotalPot() {
        return totalPot;
    }
}
