package com.evlador.parser.networks.ipoker;

import com.evlador.parser.SmallStakesChecker;

/**
 * The small-stakes checker of iPoker.
 */
public class IPokerSmallStakesChecker implements SmallStakesChecker {
}
