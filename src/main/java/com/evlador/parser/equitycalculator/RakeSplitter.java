package com.evlador.parser.equitycalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits a hand's rake between its pots, in the order the pots were formed.
 */
public final class RakeSplitter {

    private RakeSplitter() {
    }

    /**
     * An empty pot list gives no shares, and rake left over after the last pot is not assigned.
     */
    public static List<Double> split(long rake, List<Long> pots) {
        if (pots.size() == 1) {
            // A single pot bears the whole rake.
            return Collections.singletonList(rake * 1.0);
        }

        long rakeRemaining = rake;
        List<Double> rakes = new ArrayList<>();

        // each pot takes 5% of its size until the hand's rake is used up
        for (Long pot : pots) {
            // Example: pots of 1000 and 400 with rake 60 give 50 and then 10, because the second
            // pot's 20 is limited to the 10 left.
            double r = pot * 0.05;
            if (r > rakeRemaining) {
                r = rakeRemaining;
            }
            // The compound assignment truncates to whole units: 60 left less a 50.5 share leaves
            // 9.
            rakeRemaining -= r;
            rakes.add(r);
        }
        return rakes;
    }
}
