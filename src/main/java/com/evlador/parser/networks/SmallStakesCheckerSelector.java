/*
 * Maps a poker network to a newly created small-stakes checker for it, or to null for the networks
 * listed without one, so callers must check the result before use.
 */
package com.evlador.parser.networks;

import com.evlador.parser.SmallStakesChecker;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks._888poker._888PokerSmallStakesChecker;
import com.evlador.parser.networks.ipoker.IPokerSmallStakesChecker;
import com.evlador.parser.networks.partypoker.PartyPokerSmallStakesChecker;
import com.evlador.parser.networks.pokerstars.PokerStarsSmallStakesChecker;
import com.evlador.parser.networks.winamax.WinamaxSmallStakesChecker;
import com.evlador.parser.networks.winningnetwork.WPNSmallStakesChecker;

public class SmallStakesCheckerSelector {

    /**
     * Each call builds a new checker, so no instance is shared between callers; a null network
     * makes the switch itself throw NullPointerException.
     */
    public static SmallStakesChecker getSmallStakesChecker(PokerNetwork pokerNetwork) {
        SmallStakesChecker result;
        switch (pokerNetwork) {
            case PARTY_POKER:
                result = new PartyPokerSmallStakesChecker();
                break;
            case _888_POKER:
                result = new _888PokerSmallStakesChecker();
                break;
            case WINNING_NETWORK:
                result = new WPNSmallStakesChecker();
                break;
            case IPOKER:
                result = new IPokerSmallStakesChecker();
                break;
            case POKER_STARS:
                result = new PokerStarsSmallStakesChecker();
                break;
            case WINAMAX_POKER:
                result = new WinamaxSmallStakesChecker();
                break;
            case FULL_TILT_POKER:
            case REVOLUTION:
            case ONGAME:
            case BARRIERE_POKER:
            case CEREUS_NETWORK:
            case MERGE_NETWORK:
            case GGPOKER:
            case PAIWANGLUO:
            case BETCLIC:
            case COINPOKER:
            case GLOBAL_POKER:
            case SHARKSCOPE_POKER_SIM:
            case UNIBET:
            case BETRIVERS:
                // Fourteen networks reach this shared branch and get null instead of a checker.
                result = null;
                break;
            default:
                // Reached only by an enum constant not named in any case, so a newly added network
                // makes this method throw until it gets its own case.
                throw new IncompatibleClassChangeError();
        }
        return result;
    }
}
