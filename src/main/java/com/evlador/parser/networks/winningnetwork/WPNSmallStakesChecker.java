package com.evlador.parser.networks.winningnetwork;

import com.evlador.parser.SmallStakesChecker;

/**
 * The small-stakes checker of Winning Poker Network.
 */
public class WPNSmallStakesChecker implements SmallStakesChecker {
}
