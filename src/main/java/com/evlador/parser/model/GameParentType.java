package com.evlador.parser.model;

/**
 * The family a game belongs to; its name is the game type the hand evaluator takes.
 */
public enum GameParentType {
    /**
     * Renaming a constant changes the game type string the evaluator receives, and it accepts only
     * "HOLDEM", "OMAHA" and "OMAHA_HI_LO".
     */
    HOLDEM,
    OMAHA
}
