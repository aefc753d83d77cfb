package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.SmallStakesChecker;

/**
 * The small-stakes checker of PokerStars.
 */
public class PokerStarsSmallStakesChecker implements SmallStakesChecker {
}
