package com.evlador.parser.networks.winamax;

import com.evlador.parser.SmallStakesChecker;

/**
 * The small-stakes checker of Winamax.
 */
public class WinamaxSmallStakesChecker implements SmallStakesChecker {
}
