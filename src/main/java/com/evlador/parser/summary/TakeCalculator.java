/*
 * Works out one player's net result for a hand: everything they won in result declarations minus
 * everything they put in through antes, blinds and the four betting streets. All three figures are
 * computed once in the constructor and held in final fields, so the getters only return cached
 * values.
 */
package com.evlador.parser.summary;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Result;

import java.util.List;

public final class TakeCalculator {

    private final List<PlayerAction> riverActions;
    private final List<PlayerAction> turnActions;
    private final List<PlayerAction> flopActions;
    private final List<Result> resultDeclarations;
    private final List<PlayerAction> blinds;
    private final List<PlayerAction> preflopActions;
    private final Player player;
    private final long amountBet;
    private final long amountWon;
    private final long take;

    public TakeCalculator(Hand hand, Player player) {
        this.player = player;
        this.blinds = hand.getBlindsAndAntes();
        this.preflopActions = hand.getPreflopActions();
        this.flopActions = hand.getFlopActions();
        this.turnActions = hand.getTurnActions();
        this.riverActions = hand.getRiverActions();
        this.resultDeclarations = hand.getResultDeclarations();

        // These calls must come after every list field is set, because the calculators read the
        // fields instead of taking arguments. Take is negative when the player put in more than
        // they won.
        this.amountBet = calculateAmountBet();
        this.amountWon = calculateAmountWon();
        this.take = amountWon - amountBet;
    }

    public long getTakeForPlayer() {
        return take;
    }

    public long getAmountBet() {
        return amountBet;
    }

    public long getAmountWon() {
        return amountWon;
    }

    private long calculateAmountBet() {
        long preflop = calculateAmountBettedPreflop();
        long flop = calculateAmountBettedOnFlop();
        long turn = calculateAmountBettedOnTurn();
        long river = calculateAmountBettedOnRiver();
        return preflop + flop + turn + river;
    }

    private long calculateAmountBettedOnRiver() {
        return calculateAmountBettedOnStreet(riverActions);
    }

    private long calculateAmountBettedOnTurn() {
        return calculateAmountBettedOnStreet(turnActions);
    }

    private long calculateAmountBettedOnFlop() {
        return calculateAmountBettedOnStreet(flopActions);
    }


    /**
     * Sums every result amount for this player, so split and side pots they won add together; a
     * player with no result gets 0.
     */
    private long calculateAmountWon() {
        long amountWon = 0;
        for (Result result : resultDeclarations) {
            if (result.getPlayer().equals(player)) {
                amountWon += result.getAmount();
            }
        }
        return amountWon;
    }

    /**
     * The preflop total is the player's ante plus their small, big and giant blinds, plus whatever
     * their preflop actions added beyond their largest blind. That largest blind seeds the running
     * bet so that a RAISES_TO, which replaces the total, already includes it. For example, a big
     * blind of 2 followed by a raise to 8 gives bets of 8 and a total of 2 + 8 - 2 = 8. A big
     * blind of 2 followed by a call of 4 gives bets of 6 and a total of 6.
     */
    private long calculateAmountBettedPreflop() {
        long antes = addAnte();
        int blindsPaid = 0;
        long maxBlindPaid = 0;
        for (PlayerAction playerAction : blinds) {
            PlayerActionType actionType = playerAction.getActionType();
            // Only these three posting types count as blinds here; other action types in the
            // blinds list, apart from antes, are not added.
            if (actionType == PlayerActionType.POSTS_BIG_BLIND ||
                    actionType == PlayerActionType.POSTS_SMALL_BLIND || 
                    actionType == PlayerActionType.POSTS_GIANT_BLIND) {
                if (playerAction.getPlayer().equals(player)) {
                    blindsPaid += playerAction.getAmount();
                    maxBlindPaid = Math.max(maxBlindPaid, playerAction.getAmount());
                }
            }
        }
        long bets = maxBlindPaid; // start from max blind paid in case player does bet more than the blind e.g. big raise - means we won't double count the highest bet
        for (PlayerAction playerAction : preflopActions) {
            if (playerAction.getPlayer().equals(player)) {
                if (playerAction.getActionType() == PlayerActionType.RAISES_TO) {
                    bets = playerAction.getAmount();
                }
                else {
                    bets += playerAction.getAmount();
                }
            }
        }
        if (bets == maxBlindPaid) {
            return antes + blindsPaid;
        }
        return antes + blindsPaid + bets - maxBlindPaid;
    }

    /**
     * Returns the amount of the player's first POSTS_ANTE entry, or 0 if there is none; any later
     * ante entry is not added.
     */
    private long addAnte() {
        for (PlayerAction playerAction : blinds) {
            if (playerAction.getActionType() == PlayerActionType.POSTS_ANTE && playerAction.getPlayer().equals(player)) {
                return playerAction.getAmount();
            }
        }
        return 0;
    }


    private long calculateAmountBettedOnStreet(List<PlayerAction> actions) {
        return addActions(0, actions);
    }

    /**
     * Keeps a running total for the street: RAISES_TO replaces the total with its amount, and any
     * other action by the player adds to it. For example, betting 5, then raising to 20, then
     * calling 10 gives 30.
     */
    private long addActions(long result, List<PlayerAction> actions) {
        for (PlayerAction playerAction : actions) {
            if (playerAction.getPlayer().equals(player)) {
                if (playerAction.getActionType() == PlayerActionType.RAISES_TO) {
                    result = playerAction.getAmount();
                }
                else {
                    result += playerAction.getAmount();
                }
            }
        }
        return result;
    }

}
