package com.evlador.parser.run_it_twice;

import com.evlador.parser.model.Actions;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a hand whose board was dealt twice into two hands that are each whole on their own. Both
 * runs share the blinds and the actions of every street; only their river action lists differ.
 * Each player's total put in is split between the runs: the second run keeps half of it, rounded
 * down, and the first run keeps the rest. A run gives back what it does not keep as a returned bet
 * on the river (a bet with a negative amount, as an uncalled bet is recorded), so that in each run
 * what the players put in is what its results pay out plus its rake. Nothing here depends on the
 * network.
 */
public final class RunItTwiceAdjuster {

    /**
     * Only static helpers; no instances are made.
     */
    private RunItTwiceAdjuster() {
    }

    /**
     * Each pot halved, rounded down, for a hand whose pots are shared by two runs.
     */
    public static List<Long> halvePots(List<Long> pots) {
        // An odd pot drops its odd hundredth: 7 gives 3.
        List<Long> halved = new ArrayList<>(pots.size());
        for (long pot : pots) {
            halved.add(pot / 2);
        }
        return halved;
    }

    /**
     * The second run's river actions: the hand's river actions, then for each seated player who
     * put money in a returned bet of what the second run does not keep. Call it before
     * {@link #balanceRuns}, which changes the hand's river actions.
     */
    public static List<PlayerAction> makeRunItTwiceReturningBets(Actions actions, SeatPlayer[] seats, List<PlayerAction> blinds) {
        // A copy, so the returned bets added below never reach the hand's own river list, which
        // stays the first run's.
        List<PlayerAction> secondRunRiverActions = new ArrayList<>(actions.getPostriverPlayerActions());
        for (SeatPlayer seat : seats) {
            // Read from the hand's river actions before they change. A player who put in 1,001
            // gets a returned bet of 501 here, so the second run keeps 500.
            long putIn = amountPutIn(seat.getPlayer(), blinds, actions);
            // A player who put in nothing gets no returned bet, because a zero amount is not
            // added.
            addReturnedBet(secondRunRiverActions, seat.getPlayer(), putIn - secondRunShare(putIn));
        }
        return secondRunRiverActions;
    }

    /**
     * Adds to the hand's river actions, which are the first run's, a returned bet of what the first
     * run does not keep for each player that {@link #makeRunItTwiceReturningBets} gave one, and
     * returns the first run's rake: what the players put in that run minus what its results pay.
     * The stated rake is the whole hand's; it is not needed here, because the first run's rake
     * follows from its own results, and the second run's is the rest of the stated rake.
     */
    public static long balanceRuns(List<PlayerAction> blinds, Actions actions, List<PlayerAction> secondRunPostriverActions,
            List<Result> firstRunResults, long statedRake) {
        List<PlayerAction> riverActions = actions.getPostriverPlayerActions();
        // The second run's list starts with the hand's river actions; the returned bets follow.
        List<PlayerAction> secondRunReturnedBets =
                secondRunPostriverActions.subList(riverActions.size(), secondRunPostriverActions.size());
        // Every amount is read before the hand's river actions change.
        List<PlayerAction> firstRunReturnedBets = new ArrayList<>();
        long firstRunPutIn = 0;
        for (PlayerAction secondRunReturnedBet : secondRunReturnedBets) {
            Player player = secondRunReturnedBet.getPlayer();
            long putIn = amountPutIn(player, blinds, actions);
            // Continuing the example, the player who put in 1,001 gets a returned bet of 500 in
            // the first run and keeps 501.
            addReturnedBet(firstRunReturnedBets, player, secondRunShare(putIn));
            // A player whose second run share is 0, such as one who put in 1, adds the whole
            // amount here and gets no returned bet in the first run.
            firstRunPutIn += putIn - secondRunShare(putIn);
        }
        riverActions.addAll(firstRunReturnedBets);
        long firstRunPaidOut = 0;
        for (Result result : firstRunResults) {
            firstRunPaidOut += result.getAmount();
        }
        // Example: players who put in 1,000 and 1,001 leave 500 + 501 = 1,001 in the first run.
        // Results paying 950 then give a rake of 51.
        return firstRunPutIn - firstRunPaidOut;
    }

    /**
     * The part of a player's total put in that the second run keeps: half, rounded down, so the
     * first run keeps the odd hundredth.
     */
    private static long secondRunShare(long putIn) {
        return putIn / 2;
    }

    /**
     * Stored as a negative bet, so that a total which adds river amounts subtracts it from what
     * the player put in.
     */
    private static void addReturnedBet(List<PlayerAction> riverActions, Player player, long amount) {
        if (amount != 0) {
            riverActions.add(new PlayerAction(player, PlayerActionType.BETS, -amount, Street.RIVER, false, false));
        }
    }

    /**
     * What a player put in over the whole hand, counted as TakeCalculator counts it, so that the
     * returned bets leave each run's takes with exactly that run's share: the player's first ante
     * (dead money is an ante), every blind, the preflop actions beyond the largest blind, and every
     * later street, where a raise holds the street's total so far.
     */
    private static long amountPutIn(Player player, List<PlayerAction> blinds, Actions actions) {
        long ante = 0;
        boolean anteSeen = false;
        long blindTotal = 0;
        long largestBlind = 0;
        for (PlayerAction blind : blinds) {
            if (!blind.getPlayer().equals(player)) {
                continue;
            }
            PlayerActionType type = blind.getActionType();
            if (type == PlayerActionType.POSTS_ANTE && !anteSeen) {
                ante = blind.getAmount();
                anteSeen = true;
            } else if (type == PlayerActionType.POSTS_SMALL_BLIND || type == PlayerActionType.POSTS_BIG_BLIND
                    || type == PlayerActionType.POSTS_GIANT_BLIND) {
                blindTotal += blind.getAmount();
                largestBlind = Math.max(largestBlind, blind.getAmount());
            }
        }
        // Starting at the largest blind and taking it off again means a raise-to, which includes
        // the blind, counts only its extra. Example: a 100 blind raised to 300 adds 200 here, 300
        // in all with the blind.
        long preflop = streetTotal(player, actions.getPreflopActions(), largestBlind) - largestBlind;
        return ante + blindTotal + preflop
                + streetTotal(player, actions.getPreturnPlayerActions(), 0)
                + streetTotal(player, actions.getPreriverPlayerActions(), 0)
                + streetTotal(player, actions.getPostriverPlayerActions(), 0);
    }

    private static long streetTotal(Player player, List<PlayerAction> streetActions, long start) {
        long total = start;
        for (PlayerAction action : streetActions) {
            // Negative amounts, such as returned bets, lower the total.
            if (action.getPlayer().equals(player)) {
                total = action.getActionType() == PlayerActionType.RAISES_TO ? action.getAmount() : total + action.getAmount();
            }
        }
        return total;
    }
}
