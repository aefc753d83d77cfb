/*
 * Holds one Hand and passes each getter straight through to it, adding no filtering or reordering
 * of its own, so what a calculator reads here is exactly what the hand returns.
 */
package com.evlador.parser.summary;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.Result;

import java.util.List;

/**
 * The parts of a hand that the rake and equity calculators read.
 */
public class HandSummary {

    /**
     * Set once by the constructor, which does not check it; with a null hand every getter except
     * getHand throws a NullPointerException.
     */
    private final Hand hand;

    public HandSummary(Hand hand) {
        this.hand = hand;
    }

    public Hand getHand() {
        return hand;
    }

    /**
     * Returns what the hand gives as its blinds and antes together, not the blinds alone.
     */
    public List<PlayerAction> getBlinds() {
        return hand.getBlindsAndAntes();
    }

    public List<PlayerAction> getPreflopActions() {
        return hand.getPreflopActions();
    }

    public List<PlayerAction> getFlopActions() {
        return hand.getFlopActions();
    }

    public List<PlayerAction> getTurnActions() {
        return hand.getTurnActions();
    }

    public List<Result> getResultDeclarations() {
        return hand.getResultDeclarations();
    }
}
