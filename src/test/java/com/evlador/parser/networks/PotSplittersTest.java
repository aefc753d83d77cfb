/*
 * Checks the BetRivers and CoinPoker splitters on summary pot lines. parseTotalPot reads the total
 * pot in hundredths. parsePot gives the main pot followed by each side pot in the order the line
 * lists them, or the total alone when no main pot is named.
 */
package com.evlador.parser.networks;

import com.evlador.parser.networks.betrivers.BetRiversPotSplitter;
import com.evlador.parser.networks.coinpoker.CoinPokerPotSplitter;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Summary pot lines split into the main pot and its side pots.
 */
class PotSplittersTest {

    @Test
    void betRivers() {
        String sidePots = "Total pot $10.00 Main pot $4.00 | Side pot-1 $3.50 | Side pot-2 $2.50 | Rake $0";
        assertEquals(1000, BetRiversPotSplitter.parseTotalPot(sidePots));
        // $4.00, $3.50 and $2.50 become 400, 350 and 250; the rake is not a pot.
        assertEquals(List.of(400L, 350L, 250L), BetRiversPotSplitter.parsePot(sidePots));
        // The amount the site adds is no pot.
        assertEquals(List.of(500L), BetRiversPotSplitter.parsePot("Total pot $5.00 | STP $1.00 | Rake $0.25"));
        assertEquals(List.of(500L), BetRiversPotSplitter.parsePot("Total pot $5.00"));
    }

    @Test
    void coinPoker() {
        String sidePots = "Total pot 105.6. Main pot 71.6. Side-Pot-2 12.0. Side-Pot-1 22.0. | Rake 5.28 (5%)";
        assertEquals(10560, CoinPokerPotSplitter.parseTotalPot(sidePots));
        // Side-Pot-2 comes before Side-Pot-1 in the line and stays first in the list.
        assertEquals(List.of(7160L, 1200L, 2200L), CoinPokerPotSplitter.parsePot(sidePots));
        assertEquals(List.of(25550L), CoinPokerPotSplitter.parsePot("Total pot 255.5 | Rake 12.75 (5%) | cc 7e370f53"));
        // A side pot without a number, and a bar with no space before it, are read the same way.
        assertEquals(List.of(8422L, 1400L), CoinPokerPotSplitter.parsePot("Total pot 98.22 Main pot 84.22. Side-Pot 14.00.|Rake 4.91 | cc 19e34c57"));
    }
}
