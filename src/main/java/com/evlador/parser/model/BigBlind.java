package com.evlador.parser.model;

/**
 * A big blind posted before the deal.
 */
public final class BigBlind extends PlayerAction {

    public BigBlind(Player player, long amount, boolean allIn) {
        // A big blind is always recorded on the preflop street.
        super(player, PlayerActionType.POSTS_BIG_BLIND, amount, Street.PREFLOP, allIn, false);
    }
}
