package com.evlador.parser.networks.partypoker;

import com.evlador.parser.SmallStakesChecker;

/**
 * The small-stakes checker of PartyPoker.
 */
public class PartyPokerSmallStakesChecker implements SmallStakesChecker {
}
