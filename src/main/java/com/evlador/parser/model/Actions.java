/*
 * Holds a parsed hand's action lists by street, its bounties and results, and its flop, turn and
 * river maps keyed by run. Getters hand back the stored objects themselves, and the board getters
 * look up one run at a time. The run-it-twice flag is stored on its own and is not derived from
 * the maps.
 */
package com.evlador.parser.model;

import java.util.List;
import java.util.Map;

/**
 * The actions of a hand read street by street, with its boards and results. Boards are kept by
 * run: index 0 is the first (or only) board, 1 the second board of a hand run twice.
 */
public final class Actions {

    private final List<PlayerAction> preflopActions;
    private final List<PlayerAction> preturnPlayerActions;
    private final List<PlayerAction> preriverPlayerActions;
    private final List<PlayerAction> postriverPlayerActions;
    private final List<HandBountyInfo> bountyInfo;
    /**
     * Not final, since the setters below replace the whole map; after a setFlops call, every
     * getFlop call reads the new map.
     */
    private Map<Integer, Card[]> flops;
    private Map<Integer, Card> turns;
    private Map<Integer, Card> rivers;
    private final List<Result> resultDeclarations;
    private final boolean runItTwice;

    public Actions(List<PlayerAction> preflopActions, List<PlayerAction> preturnPlayerActions,
            List<PlayerAction> preriverPlayerActions, List<PlayerAction> postriverPlayerActions,
            List<HandBountyInfo> bountyInfo, Map<Integer, Card[]> flops, Map<Integer, Card> turns,
            Map<Integer, Card> rivers, List<Result> resultDeclarations, boolean runItTwice) {
        // Stores the lists and maps as given, without copies, so changes the caller makes to them
        // afterwards show through the getters.
        this.preflopActions = preflopActions;
        this.preturnPlayerActions = preturnPlayerActions;
        this.preriverPlayerActions = preriverPlayerActions;
        this.postriverPlayerActions = postriverPlayerActions;
        this.bountyInfo = bountyInfo;
        this.flops = flops;
        this.turns = turns;
        this.rivers = rivers;
        this.resultDeclarations = resultDeclarations;
        this.runItTwice = runItTwice;
    }

    public List<PlayerAction> getPreflopActions() {
        return preflopActions;
    }

    public List<PlayerAction> getPreturnPlayerActions() {
        return preturnPlayerActions;
    }

    public List<PlayerAction> getPreriverPlayerActions() {
        return preriverPlayerActions;
    }

    public List<PlayerAction> getPostriverPlayerActions() {
        return postriverPlayerActions;
    }

    public List<HandBountyInfo> getBountyInfo() {
        return bountyInfo;
    }

    /**
     * Returns the map's entry for the run, or null for a run with no entry, as java.util.Map.get
     * does, so callers must check before reading cards.
     */
    public Card[] getFlop(int run) {
        return flops.get(run);
    }

    public Card getTurn(int run) {
        return turns.get(run);
    }

    public Card getRiver(int run) {
        return rivers.get(run);
    }

    public void setFlops(Map<Integer, Card[]> flops) {
        this.flops = flops;
    }

    public void setTurns(Map<Integer, Card> turns) {
        this.turns = turns;
    }

    public void setRivers(Map<Integer, Card> rivers) {
        this.rivers = rivers;
    }

    public List<Result> getResultDeclarations() {
        return resultDeclarations;
    }

    public boolean isRunItTwice() {
        return runItTwice;
    }
}
