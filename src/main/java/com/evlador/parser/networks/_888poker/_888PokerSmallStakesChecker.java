package com.evlador.parser.networks._888poker;

import com.evlador.parser.SmallStakesChecker;

/**
 * The small-stakes checker of 888.
 */
public class _888PokerSmallStakesChecker implements SmallStakesChecker {
}
