package com.evlador.parser.model;

/**
 * A giant blind posted before the deal.
 */
public final class GiantBlind extends PlayerAction {

    public GiantBlind(Player player, long amount, boolean allIn) {
        // Uses its own action type. Hand looks only for POSTS_SMALL_BLIND, so a giant blind never
        // marks the small blind as paid.
        super(player, PlayerActionType.POSTS_GIANT_BLIND, amount, Street.PREFLOP, allIn, false);
    }
}
