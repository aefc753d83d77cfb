/*
 * Each constant fixes its family and its hi/lo flag when it is declared. Every Hold'em constant is
 * HOLDEM with the flag false; the Omaha variants, including 5-card, 6-card and Courchevel, are
 * OMAHA, and only those named HI_LO have the flag set. For example, HI_LO_POT_LIMIT_OMAHA_5 gives
 * OMAHA and true.
 */
package com.evlador.parser.model;

/**
 * A poker game with its betting structure, its family and whether the pot is split high and low.
 */
public enum GameType {

    NO_LIMIT_TEXAS_HOLDEM(GameParentType.HOLDEM, false),
    POT_LIMIT_HOLDEM(GameParentType.HOLDEM, false),
    LIMIT_TEXAS_HOLDEM(GameParentType.HOLDEM, false),
    CAP_NO_LIMIT_HOLDEM(GameParentType.HOLDEM, false),
    POT_LIMIT_OMAHA(GameParentType.OMAHA, false),
    NO_LIMIT_OMAHA(GameParentType.OMAHA, false),
    HI_LO_LIMIT_OMAHA(GameParentType.OMAHA, true),
    HI_LO_NO_LIMIT_OMAHA(GameParentType.OMAHA, true),
    POT_LIMIT_OMAHA_5(GameParentType.OMAHA, false),
    NO_LIMIT_OMAHA_5(GameParentType.OMAHA, false),
    HI_LO_POT_LIMIT_OMAHA_5(GameParentType.OMAHA, true),
    POT_LIMIT_OMAHA_6(GameParentType.OMAHA, false),
    HI_LO_POT_LIMIT_OMAHA_6(GameParentType.OMAHA, true),
    POT_LIMIT_OMAHA_COURCHEVEL(GameParentType.OMAHA, false),
    HI_LO_POT_LIMIT_OMAHA_COURCHEVEL(GameParentType.OMAHA, true);

    private final GameParentType parentType;
    private final boolean hiLo;

    GameType(GameParentType parentType, boolean hiLo) {
        this.parentType = parentType;
        this.hiLo = hiLo;
    }

    public GameParentType getParentType() {
        return parentType;
    }

    /**
     * Fixed per constant; nothing works it out from the constant's name.
     */
    public boolean isHiLo() {
        return hiLo;
    }
}
