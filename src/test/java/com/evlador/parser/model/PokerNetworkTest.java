/*
 * Checks that networks are found by id, by text and by internal name, that a small-stakes checker
 * can be asked for on every network, and that HandCurrency takes a hand's currency from an ISO
 * code, a symbol, a tag or a network default.
 */
package com.evlador.parser.model;

import com.evlador.parser.networks.SmallStakesCheckerSelector;
import com.evlador.parser.networks.pokerstars.PokerStarsSmallStakesChecker;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Finding networks, their small-stakes checkers and a hand's currency.
 */
class PokerNetworkTest {

    @Test
    void lookUps() {
        assertEquals(PokerNetwork.BETRIVERS, PokerNetwork.findById(20));
        // An unknown id throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> PokerNetwork.findById(99));
        assertEquals(PokerNetwork.POKER_STARS, PokerNetwork.findByText("PokerStars"));
        assertEquals(PokerNetwork.GGPOKER, PokerNetwork.findByInternalName("ggPoker"));
        // The internal-name lookup is case-sensitive: "ggPoker" matches, "GGPoker" gives null.
        assertNull(PokerNetwork.findByInternalName("GGPoker"));
        List<PokerNetwork> all = new ArrayList<>(PokerNetwork.getClosedPokerNetworks());
        all.addAll(PokerNetwork.getOpenPokerNetworks());
        // This compares counts only; a network listed as both closed and open would still pass if
        // another were missing.
        assertEquals(PokerNetwork.values().length, all.size());
    }

    @Test
    void everyNetworkHasACheckerGroup() {
        for (PokerNetwork network : PokerNetwork.values()) {
            // Asked only to show that no network makes the selector throw; the result may be null,
            // as BETRIVERS shows.
            SmallStakesCheckerSelector.getSmallStakesChecker(network);
        }
        assertInstanceOf(PokerStarsSmallStakesChecker.class, SmallStakesCheckerSelector.getSmallStakesChecker(PokerNetwork.POKER_STARS));
        assertNull(SmallStakesCheckerSelector.getSmallStakesChecker(PokerNetwork.BETRIVERS));
    }

    @Test
    void handCurrency() {
        assertEquals("EUR", HandCurrency.of(PokerNetwork.POKER_STARS, "Hand #1: Hold'em No Limit (€0.05/€0.10)", false, false));
        // An ISO code wins over a symbol.
        assertEquals("GBP", HandCurrency.of(PokerNetwork.POKER_STARS, "Hand #1: ($0.05/$0.10 GBP)", false, false));
        // "R$" is read as BRL even though it contains a dollar sign.
        assertEquals("BRL", HandCurrency.of(PokerNetwork.POKER_STARS, "Hand #1: Hold'em No Limit (R$0.05/R$0.10)", false, false));
        // The lower-case code in the tag gives INR over the dollar sign that follows.
        assertEquals("INR", HandCurrency.of(PokerNetwork.IPOKER, "<currency>inr</currency> $", false, false));
        // With no currency mark at all, COINPOKER gives USD.
        assertEquals("USD", HandCurrency.of(PokerNetwork.COINPOKER, "Hand #1: (0.05/0.10)", false, false));
        // WINAMAX_POKER gives EUR even for null text.
        assertEquals("EUR", HandCurrency.of(PokerNetwork.WINAMAX_POKER, null, false, false));
        // With the third argument true the result is null, though the text has a euro sign.
        assertNull(HandCurrency.of(PokerNetwork.WINAMAX_POKER, "(€0.05/€0.10)", true, false));
        // With the fourth argument true the result is null as well.
        assertNull(HandCurrency.of(PokerNetwork.POKER_STARS, "Hand #1: Tournament (€1)", false, true));
    }
}
