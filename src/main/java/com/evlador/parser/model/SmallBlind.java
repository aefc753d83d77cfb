package com.evlador.parser.model;

/**
 * A small blind posted before the deal.
 */
public final class SmallBlind extends PlayerAction {

    public SmallBlind(Player player, long amount, boolean allIn) {
        // Always preflop and never capped; the description is empty.
        super(player, PlayerActionType.POSTS_SMALL_BLIND, amount, Street.PREFLOP, allIn, false);
    }
}
