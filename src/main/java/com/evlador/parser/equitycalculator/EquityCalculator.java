/*
 * Estimates how much of the all-in pots a player was entitled to, and how far that share is from
 * what the player actually took. The code rebuilds the preflop, flop and turn betting from the
 * hand summary into per-street pots. Each pot holding the hero and an all-in player is scored with
 * HandEvaluator using the board known at that street. The resulting probabilities are matched by
 * position to the hand's pot list, possibly split into side pots, and weighted by pot size net of
 * rake. The board and dead-card sets are shared and grow street by street, so the street calls
 * must run in order.
 */
package com.evlador.parser.equitycalculator;

import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.HandEvaluator;
import com.evlador.parser.handenumerator.HandEvaluatorSettings;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandSummary;
import com.evlador.parser.summary.TakeCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import static com.evlador.parser.model.PlayerActionType.BETS;
import static com.evlador.parser.model.PlayerActionType.CALLS;
import static com.evlador.parser.model.PlayerActionType.FOLDS;
import static com.evlador.parser.model.PlayerActionType.POSTS_ANTE;
import static com.evlador.parser.model.PlayerActionType.POSTS_BIG_BLIND;
import static com.evlador.parser.model.PlayerActionType.POSTS_GIANT_BLIND;
import static com.evlador.parser.model.PlayerActionType.POSTS_SMALL_BLIND;
import static com.evlador.parser.model.PlayerActionType.RAISES_TO;
import static java.lang.Math.min;

/**
 * Holds one summarised hand and answers equity questions about any of its players; it keeps no
 * other state between calls.
 */
public class EquityCalculator {

    private final HandSummary handSummary;
    private final Hand hand;

    public EquityCalculator(HandSummary handSummary) {
        this.handSummary = handSummary;
        this.hand = handSummary.getHand();
    }

    /**
     * Returns full equity with zero difference when no other player's cards are in the cards map
     * or the player's own cards are missing, since there is nothing to evaluate against.
     */
    public PlayerEquity calculateEquityPercentage(Player player) {
        List<Cards> opponentCards = getOpponentCards(player);

        if (opponentCards.isEmpty()) {
            return new PlayerEquity(1.0, 0L);
        }

        Cards playerCards = hand.getCardsMap().get(player);
        if (playerCards == null) {
            return new PlayerEquity(1.0, 0L);
        }

        return calculateWeightedAllInProbability(player);
    }

    /**
     * Each street call appends one EVResult per evaluated pot, so list positions follow street
     * order and, within a street, pot order from lowest bet level up.
     */
    private PlayerEquity calculateWeightedAllInProbability(Player hero) {
        Cards heroCards = hand.getCardsMap().get(hero);
        List<EVResult> list = new ArrayList<>();

        // Antes are both the preflop starting pot and extra money credited to the first preflop
        // pot, because getBlindsAndPreflopActions leaves them out of the bet levels.
        long antes = calculateAntes(handSummary.getBlinds());
        StreetBetting preFlopBetting = calculateStreetBetting(getBlindsAndPreflopActions(), antes, antes);
        // Each later street starts from the previous street's running total, and its first pot
        // gets no antes.
        StreetBetting flopBetting = calculateStreetBetting(handSummary.getFlopActions(), preFlopBetting.getTotalPot(), 0);
        StreetBetting turnBetting = calculateStreetBetting(handSummary.getTurnActions(), flopBetting.getTotalPot(), 0);

        // Both sets are mutated by the street calls: dead cards collect all-in players' hands
        // after their pots are scored, and the board gains flop and turn cards just before those
        // streets are evaluated.
        CardSet deadCards = new CardSet();
        CardSet board = new CardSet();
        list.addAll(calculateStreetEquityValues(hero, heroCards, preFlopBetting, board, deadCards));

        Card[] flop = hand.getFlop();
        if (flop != null) {
            board.addAll(new Cards(flop).toCardSet());
        }
        list.addAll(calculateStreetEquityValues(hero, heroCards, flopBetting, board, deadCards));

        Card turn = hand.getTurn();
        if (turn != null) {
            board.add(turn.toHandEnumeratorCard());
        }
        list.addAll(calculateStreetEquityValues(hero, heroCards, turnBetting, board, deadCards));

        Card river = hand.getRiver();
        if (river != null) {
            board.add(river.toHandEnumeratorCard());
        }

        // Pairs results with pots by index: result i is weighed against pots[i] and rakes[i], and
        // results beyond the pot count are ignored.
        List<Long> pots = potsWithSidePots(hand.getPots());
        List<Double> rakes = RakeSplitter.split(hand.getRake(), pots);

        double totalPotForThisPlayer = calculateTotalPotForPlayer(list, pots);
        // Without an all-in pot there is nothing to weigh: full equity with no difference, as above.
        if (totalPotForThisPlayer == 0) {
            return new PlayerEquity(1.0, 0L);
        }
        double totalWeightedPot = calculateTotalWeightedPotForPlayer(list, pots);
        double totalRakeForThisPlayer = calculateTotalRakeForPlayer(list, pots, rakes);
        // Example: pots [1000, 400] with probabilities 0.6 and 0.25 give 700 / 1400 = 0.5; with
        // rake [30, 12] the equity is 0.5 × 1358 = 679, and winning 1358 gives a difference of
        // −679.
        double equityPercentage = totalWeightedPot / totalPotForThisPlayer;

        long amountWon = new TakeCalculator(hand, hero).getAmountWon();
        double equity = equityPercentage * (totalPotForThisPlayer - totalRakeForThisPlayer);
        double equityDiff = equity - amountWon;
        long equityDiffInCents = Math.round(equityDiff);

        return new PlayerEquity(equityPercentage, equityDiffInCents);
    }

    /**
     * Splits a single reported pot into side pots by the distinct totals live players put in,
     * except for run-it-twice hands or when the hand already lists several pots.
     */
    private List<Long> potsWithSidePots(List<Long> namedPots) {
        if (namedPots.size() != 1 || hand.isRunItTwice()) {
            return namedPots;
        }

        // Folds from every street are gathered so that folded players' money still counts toward
        // the pots while their totals never define a level.
        Set<Player> folded = new HashSet<>();
        for (List<PlayerAction> actions : List.of(
                hand.getBlindsAndAntes(),
                hand.getPreflopActions(),
                hand.getFlopActions(),
                hand.getTurnActions(),
                hand.getRiverActions())) {
            for (PlayerAction action : actions) {
                if (action.getActionType() == PlayerActionType.FOLDS) {
                    folded.add(action.getPlayer());
                }
            }
        }

        Map<Player, Long> bets = new HashMap<>();
        TreeSet<Long> levels = new TreeSet<>();
        for (Player player : hand.getPlayers()) {
            long bet = new TakeCalculator(hand, player).getAmountBet();
            bets.put(player, bet);
            if (!folded.contains(player) && bet > 0) {
                levels.add(bet);
            }
        }

        // With one live level or none there is no side pot to derive.
        if (levels.size() < 2) {
            return namedPots;
        }

        List<Long> pots = new ArrayList<>();
        long previousLevel = 0;
        long total = 0;
        // Each level's pot takes every player's money between the previous level and this one.
        // Example: A all-in 100, B and C 300, D folded after 50 gives levels {100, 300} and pots
        // 350 and 400.
        for (long level : levels) {
            long pot = 0;
            for (long bet : bets.values()) {
                pot += min(bet, level) - min(bet, previousLevel);
            }
            previousLevel = level;
            pots.add(pot);
            total += pot;
        }

        // Money a folded player put in above the top live level goes into the last pot.
        for (long bet : bets.values()) {
            long above = bet - min(bet, previousLevel);
            pots.set(pots.size() - 1, pots.get(pots.size() - 1) + above);
            total += above;
        }

        // Fall back to the named pot if the derived side pots don't add up to it exactly.
        if (total != namedPots.get(0)) {
            return namedPots;
        }

        return pots;
    }

    /**
     * Sums only POSTS_ANTE amounts; other blind actions are ignored here.
     */
    private long calculateAntes(List<PlayerAction> blinds) {
        long sum = 0;
        for (PlayerAction blind : blinds) {
            if (blind.getActionType() == POSTS_ANTE) {
                sum += blind.getAmount();
            }
        }
        return sum;
    }

    /**
     * Uses the same index rule as the pot totals, so the rake matches exactly the pots being
     * weighed.
     */
    private double calculateTotalRakeForPlayer(List<EVResult> list, List<Long> pots, List<Double> rakes) {
        double totalRakeForThisPlayer = 0;
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            if (pots.size() >= i + 1) {
                totalRakeForThisPlayer += rakes.get(i);
            }
        }
        return totalRakeForThisPlayer;
    }

    private double calculateTotalWeightedPotForPlayer(List<EVResult> list, List<Long> pots) {
        double totalWeightedPot = 0;
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            EVResult evResult = list.get(i);
            if (pots.size() >= i + 1) {
                totalWeightedPot += pots.get(i) * evResult.getProbability();
            }
        }
        return totalWeightedPot;
    }

    private double calculateTotalPotForPlayer(List<EVResult> list, List<Long> pots) {
        double totalPotForThisPlayer = 0;
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            if (pots.size() >= i + 1) {
                totalPotForThisPlayer += pots.get(i);
            }
        }
        return totalPotForThisPlayer;
    }

    /**
     * The hero's evaluated share is the equity for the hero's seat in that pot. A pot is scored
     * only if the hero is in it and at least one player in it is all-in.
     */
    private List<EVResult> calculateStreetEquityValues(Player hero, Cards heroCards, StreetBetting priorBetting, CardSet boardCards, CardSet deadCards) {
        GameType gameType = hand.getGameType();
        // Hi-lo games use the combined enumerator name, and other games use their parent type's
        // name.
        String enumeratorType = gameType.isHiLo() ? "OMAHA_HI_LO" : gameType.getParentType().name();

        List<EVResult> list = new ArrayList<>();

        List<StreetPot> potList = priorBetting.getPots();
        for (StreetPot streetPot : potList) {
            if (streetPot.getPlayers().contains(hero) && streetPot.getAllInPlayers().size() > 0) {
                List<Cards> holeCardsForPot = new ArrayList<>();
                for (Player player : streetPot.getPlayers()) {
                    Cards cards = hand.getCardsMap().get(player);
                    if (cards != null) {
                        holeCardsForPot.add(cards);
                    }
                }

                if (!holeCardsForPot.isEmpty()) {
                    // The hero's seat is found by comparing cards, not players; if no cards match,
                    // index 0 is used.
                    int heroIndex = 0;
                    List<CardSet> holeCards = new ArrayList<>();
                    for (int index = 0; index < holeCardsForPot.size(); index++) {
                        Cards cards = holeCardsForPot.get(index);
                        if (cards.equals(heroCards)) {
                            heroIndex = index;
                        }

                        holeCards.add(cards.toCardSet());
                    }

                    HandEvaluatorSettings evaluatorSettings = new HandEvaluatorSettings(enumeratorType, boardCards, deadCards, holeCards);
                    double[] results = new HandEvaluator().calculateEquityValue(evaluatorSettings);
                    double result = results[heroIndex];
                    list.add(new EVResult(result, streetPot.getAmountInCents()));
                }
            }

            // The dead cards are added after this pot is scored, so later pots on this street and
            // every later street treat those all-in hands as out of the deck.
            for (Player player : streetPot.getAllInPlayers()) {
                Map<Player, Cards> map = hand.getCardsMap();
                Cards cards = map.get(player);
                if (cards != null) {
                    for (Card card : cards.getCards()) {
                        deadCards.add(HandEnumeratorCard.getInstance(card.toString()));
                    }
                }
            }
        }

        return list;
    }

    /**
     * Rebuilds one street's pot structure from its actions: each player's street total, the folds
     * and the all-in totals give sorted bet levels, and each level becomes one StreetPot.
     */
    private StreetBetting calculateStreetBetting(List<PlayerAction> actionList, long startingPotForStreet, long antes) {
        long currentBet = 0;
        Map<Player, Long> currentBetForPlayer = new HashMap<>();
        Set<Player> foldedPlayers = new HashSet<>();
        Map<Player, Long> allInPlayers = new HashMap<>();
        for (PlayerAction action : actionList) {
            PlayerActionType actionType = action.getActionType();
            Player player = action.getPlayer();
            if (actionType == BETS && action.getAmount() < 0) {
                currentBet += action.getAmount();
                currentBetForPlayer.put(player, currentBet);
            } else if (actionType == POSTS_SMALL_BLIND || actionType == POSTS_BIG_BLIND || actionType == POSTS_GIANT_BLIND || actionType == RAISES_TO || actionType == BETS) {
                currentBet = Math.max(currentBet, action.getAmount());
                currentBetForPlayer.put(player, action.getAmount());
            }

            // A call adds its amount to what the player already had in this street, starting from
            // zero.
            if (actionType == CALLS) {
                long previousBet = getPlayerCurrentBet(currentBetForPlayer, player);
                currentBetForPlayer.put(player, action.getAmount() + previousBet);
            }

            // The all-in total is recorded at the moment of the action, so it is the player's
            // street total so far.
            if (action.isAllIn() || action.isCapped()) {
                allInPlayers.put(player, currentBetForPlayer.get(player));
            }

            if (actionType == FOLDS) {
                foldedPlayers.add(player);
            }
        }

        long potForStreet = startingPotForStreet;
        // A sorted set removes duplicate totals and orders the levels ascending. The top bet is
        // always included so the highest level is covered.
        Set<Long> nonFoldedBets = new TreeSet<>();
        nonFoldedBets.add(currentBet);
        for (Player player : currentBetForPlayer.keySet()) {
            Long bet = currentBetForPlayer.get(player);
            potForStreet += bet;
            if (!foldedPlayers.contains(player)) {
                nonFoldedBets.add(bet);
            }
        }

        List<StreetPot> streetPots = new ArrayList<>();
        // A street where nobody put money in yields no pots, so it adds no equity results.
        if (potForStreet > startingPotForStreet) {
            long previousBetLevel = 0L;
            for (long betLevel : nonFoldedBets) {
                Set<Player> players = new HashSet<>();
                int amountInCents = 0;
                long differenceBetweenPreviousBetLevel = betLevel - previousBetLevel;

                Set<Player> potAllInPlayers = new HashSet<>();
                for (Player player : currentBetForPlayer.keySet()) {
                    Long amountBetByPlayer = currentBetForPlayer.get(player);
                    // Every player whose street total passes the previous level is in this pot and
                    // adds the slice up to this level. Example: totals 300, 100 (all-in) and 300
                    // give a 300 pot with three players and a 400 pot with two.
                    if (amountBetByPlayer > previousBetLevel) {
                        players.add(player);
                        long min = Math.min(differenceBetweenPreviousBetLevel, (amountBetByPlayer - previousBetLevel));
                        amountInCents += min;
                    }

                    // An all-in player belongs to the one level their total falls into, which is
                    // above the previous level and at most this one.
                    if (allInPlayers.containsKey(player) && amountBetByPlayer > previousBetLevel && amountBetByPlayer <= betLevel) {
                        potAllInPlayers.add(player);
                    }
                }

                previousBetLevel = betLevel;
                StreetPot streetPot;
                if (streetPots.isEmpty()) {
                    streetPot = new StreetPot(amountInCents + antes, players, potAllInPlayers);
                } else {
                    streetPot = new StreetPot(amountInCents, players, potAllInPlayers);
                }
                streetPots.add(streetPot);
            }
        }

        return new StreetBetting(streetPots, potForStreet);
    }

    /**
     * Antes are dropped here because calculateAntes adds them separately as money with no owner.
     */
    private List<PlayerAction> getBlindsAndPreflopActions() {
        List<PlayerAction> blindsAndPreflopActions = new ArrayList<>();
        for (PlayerAction playerAction : handSummary.getBlinds()) {
            if (playerAction.getActionType() != POSTS_ANTE) {
                blindsAndPreflopActions.add(playerAction);
            }
        }
        blindsAndPreflopActions.addAll(handSummary.getPreflopActions());
        return blindsAndPreflopActions;
    }

    private long getPlayerCurrentBet(Map<Player, Long> currentBetForPlayer, Player player) {
        Long currentBet = currentBetForPlayer.get(player);
        return currentBet == null ? 0 : currentBet;
    }

    /**
     * Collects the cards of every other entry in the cards map, so an empty result means no
     * opponent's hand is shown.
     */
    private List<Cards> getOpponentCards(Player player) {
        List<Cards> opponentCards = new ArrayList<>();
        Map<Player, Cards> map = hand.getCardsMap();
        for (Entry<Player, Cards> playerCardsEntry : map.entrySet()) {
            if (!playerCardsEntry.getKey().equals(player)) {
                opponentCards.add(playerCardsEntry.getValue());
            }
        }
        return opponentCards;
    }
}
