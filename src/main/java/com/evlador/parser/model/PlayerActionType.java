package com.evlador.parser.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a player did: a post, a betting action or a show at the end of the hand.
 */
public enum PlayerActionType {

    POSTS_SMALL_BLIND,
    POSTS_BIG_BLIND,
    POSTS_GIANT_BLIND,
    /**
     * Also the type of every dead-money action.
     */
    POSTS_ANTE,
    FOLDS,
    CHECKS,
    CALLS,
    BETS,
    RAISES_TO,
    SHOWS,
    /**
     * MUCKS counts as a sign of life below; FOLDS and the posts do not.
     */
    MUCKS;

    /**
     * Actions that show a player is still in the hand of their own will.
     */
    public static final Set<PlayerActionType> SIGN_OF_LIFE_ACTION_TYPES =
            Collections.unmodifiableSet(EnumSet.of(CHECKS, CALLS, BETS, RAISES_TO, SHOWS, MUCKS));
}
