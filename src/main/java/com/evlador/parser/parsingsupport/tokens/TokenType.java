/*
 * Enumerates the kinds of tokens a hand-history line can be classified as, from table, seat and
 * blind declarations through dealing, betting, showdown and results, plus markers such as EOF,
 * UNKNOWN, IGNORE and EMPTY_LINE. Each constant carries two flags, set through the private
 * two-argument constructor, marking it as a player action or as a result. Constants declared
 * without arguments get neither flag, and no constant sets both.
 */
package com.evlador.parser.parsingsupport.tokens;

public enum TokenType {

    GAME_DECLARATION,
    BUTTON,
    SEAT,
    SMALL_AND_BIG_BLIND,
    SMALL_BLIND,
    BIG_BLIND,
    DEAD_BLIND,
    DEALING_DOWN_CARDS,
    DEALT_TO_PLAYER,
    DEALING_PREFLOP,
    DEALING_FLOP,
    DEALING_TURN,
    DEALING_RIVER,
    SHOWDOWN,
    /**
     * The betting, showing and mucking tokens from here on are flagged as player actions only.
     */
    PLAYER_FOLDS(true, false),
    PLAYER_CALLS(true, false),
    PLAYER_CHECKS(true, false),
    PLAYER_BETS(true, false),
    PLAYER_BET_RETURNED(true, false),
    PLAYER_RAISES(true, false),
    PLAYER_RAISES_TO(true, false),
    PLAYER_IS_ALL_IN(true, false),
    PLAYER_SHOWS(true, false),
    PLAYER_MUCKS(true, false),
    /**
     * The win, tie, bounty and cash-out tokens are flagged as results only.
     */
    PLAYER_WINS(false, true),
    PLAYER_WINS_SIDE_POT(false, true),
    PLAYER_WINS_MULTI_WAY_SIDE_POT(false, true),
    PLAYER_WINS_MAIN_POT(false, true),
    PLAYER_TIES(false, true),
    PLAYER_TIES_SIDE_POT(false, true),
    PLAYER_TIES_MULTI_WAY_SIDE_POT(false, true),
    PLAYER_TIES_MAIN_POT(false, true),
    PLAYER_WINS_BOUNTY(false, true),
    PLAYER_CASHES_OUT(false, true),
    /**
     * PLAYER_COLLECTED carries neither flag, so isResult is false for it.
     */
    PLAYER_COLLECTED,
    HAND_CANCELED,
    EOF,
    UNKNOWN,
    SUMMARY,
    TABLE_DECLARATION,
    ANTE,
    DATE,
    RUN_IT_TWICE,
    POT_SUMMARY,
    ANTE_BLINDS,
    GIANT_BLIND,
    BOARD, 
    /**
     * Flagged as a player action even though it is declared apart from the other action tokens.
     */
    PLAYER_DOES_NOT_SHOW(true, false),
    POKERSITE_ADDS_TO_POT,
    IGNORE,
    EMPTY_LINE;
    
    private final boolean playerAction;
    private final boolean result;

    TokenType() {
        this(false, false);
    }
    
    private TokenType(boolean playerAction, boolean result) {
        this.playerAction = playerAction;
        this.result = result;
    }
    
    public boolean isPlayerAction() {
        return playerAction;
    }
    
    public boolean isResult() {
        return result;
    }

}
