package com.evlador.parser;

/**
 * Decides for one network whether its games count as small stakes; see
 * {@link com.evlador.parser.networks.SmallStakesCheckerSelector}.
 */
public interface SmallStakesChecker {
}
