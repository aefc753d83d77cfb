package com.evlador.parser.equitycalculator;

import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.HandEvaluator;
import com.evlador.parser.handenumerator.HandEvaluatorSettings;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameParentType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandSummary;
import com.evlador.parser.summary.TakeCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EquityCalculator {
	private final HandSummary handSummary;
	private final Hand hand;

	public EquityCalculator(HandSummary handSummary) {
		this.handSummary = handSummary;
		this.hand = handSummary.getHand();
	}

	public PlayerEquity calculateEquityPercentage(Player player) {
		List<Cards> opponentCards = getOpponentCards(player);
		if (opponentCards.isEmpty()) // no opponent hole cards known
			return new PlayerEquity(1.0, 0L);

		Cards playerCards = hand.getCardsMap().get(player);
		if (playerCards == null) // so HoleCards don't exist
			return new PlayerEquity(1.0, 0L);

		// calculate and return equity
		return calculateWeightedAllInProbability(player);
	}

	// Splits each street's betting into pots, evaluates the hero's equity in every
	// pot with an all-in player and weights the equities by the hand's pot sizes.
	private PlayerEquity calculateWeightedAllInProbability(Player hero) {
		Cards heroCards = hand.getCardsMap().get(hero);
		List<EVResult> list = new ArrayList<>();
		long antes = calculateAntes(handSummary.getBlinds());

		// Antes are passed both as the starting pot and as an addition to the first pot;
		// getBlindsAndPreflopActions leaves ante posts out so they are not counted twice.
		StreetBetting preFlopBetting = calculateStreetBetting(getBlindsAndPreflopActions(), antes, antes);
		// Each street starts from the previous street's total pot; only preflop adds antes.
		StreetBetting flopBetting = calculateStreetBetting(handSummary.getFlopActions(), preFlopBetting.getTotalPot(),
				0L);
		StreetBetting turnBetting = calculateStreetBetting(handSummary.getTurnActions(), flopBetting.getTotalPot(), 0L);

		CardSet deadCards = new CardSet();
		CardSet board = new CardSet();

		// Board and dead cards are built up between calls, so each street is evaluated with the
		// cards known at that point and the all-in players from earlier streets marked dead.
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

		// --- split the rake between all the pots

		List<Long> pots = hand.getPots();

		List<Double> rakes = splitRakeBetweenPots(hand, pots);
		double totalPotForThisPlayer = calculateTotalPotForPlayer(list, pots);
		double totalWeightedPot = calculauteTotalWeightedPotForPlayer(list, pots);
		double totalRakeForThisPlayer = calculateTotalRakeForPlayer(list, pots, rakes);

		// Equity is the pot-weighted average of the hero's win probability across the pots they
		// contested with an all-in player.
		double equityPercentage = totalWeightedPot / totalPotForThisPlayer;
		long amountWon = new TakeCalculator(hand, hero).getAmountWon();
		// Only rake attributed to those pots is taken off before comparing with the amount
		// actually won.
		double equity = equityPercentage * (totalPotForThisPlayer - totalRakeForThisPlayer);
		double equityDiff = equity - amountWon;

		long equityDiffInCents = Math.round(equityDiff);
		return new PlayerEquity(equityPercentage, equityDiffInCents);
	}

	private long calculateAntes(List<PlayerAction> blinds) {
		long sum = 0L;
		for (PlayerAction blind : blinds) {
			if (blind.getActionType() == PlayerActionType.POSTS_ANTE) {
				sum += blind.getAmount();
			}
		}
		return sum;
	}

	private double calculateTotalRakeForPlayer(List<EVResult> list, List<Long> pots, List<Double> rakes) {
		double totalRakeForThisPlayer = 0;
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			// Equity results are paired with the hand's pots by index; results beyond the number
			// of pots are ignored.
			if (pots.size() >= i + 1) {
				totalRakeForThisPlayer += rakes.get(i);
			}
		}
		return totalRakeForThisPlayer;
	}

	private double calculauteTotalWeightedPotForPlayer(List<EVResult> list, List<Long> pots) {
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

	private List<Double> splitRakeBetweenPots(Hand hand, List<Long> pots) {
		if (pots.size() == 1) {
			// A single pot bears the whole rake.
			return Collections.singletonList(hand.getRake() * 1.0);
		}

		long rakeRemaining = hand.getRake();
		List<Double> rakes = new ArrayList<>();

		// each pot takes 5% of its size until the hand's rake is used up
		for (Long pot : pots) {
			// Example: pots of 1000 and 400 with rake 60 give 50 and then 10, because the second
			// pot's 20 is limited to the 10 left.
			double r = pot * 0.05;
			if (r > rakeRemaining) {
				r = rakeRemaining;
			}
			rakeRemaining -= r;
			rakes.add(r);
		}
		return rakes;
	}

	// Evaluates the hero's equity in every pot of the street that has an all-in
	// player; cards of all-in players are then added to the dead cards.
	private List<EVResult> calculateStreetEquityValues(Player hero, Cards heroCards, StreetBetting priorBetting,
			CardSet boardCards, CardSet deadCards) {
		GameParentType gameParentType = hand.getGameType().getParentType();
		List<EVResult> list = new ArrayList<>();

		List<StreetPot> potList = priorBetting.getPots();
		for (StreetPot streetPot : potList) {
			// run equity normally, award results
			if (streetPot.getPlayers().contains(hero) && streetPot.getAllInPlayers().size() > 0) {
				List<Cards> holeCardsForPot = new ArrayList<>();
				for (Player player1 : streetPot.getPlayers()) {
					Cards cards = hand.getCardsMap().get(player1);
					if (cards != null) {
						holeCardsForPot.add(cards);
					}
				}

				if (!holeCardsForPot.isEmpty()) {
					int i = 0;
					List<CardSet> holeCards = new ArrayList<>();
					// Index i ends at the last entry equal to the hero's cards and stays 0 when
					// none match; the evaluator's results are read in the same order as holeCards.
					int blahSize = holeCardsForPot.size();
					for (int i1 = 0; i1 < blahSize; i1++) {
						Cards cards = holeCardsForPot.get(i1);
						if (cards.equals(heroCards)) {
							i = i1;
						}
						holeCards.add(cards.toCardSet());

					}

					HandEvaluatorSettings evinput = new HandEvaluatorSettings(gameParentType.name(), boardCards,
							deadCards, holeCards);

					// the hero's equity is the result at the hero's index i
					double[] results = new HandEvaluator().calculateEquityValue(evinput);
					double result = results[i];
					list.add(new EVResult(result, streetPot.getAmountInCents()));
				}
			}

			// add their muck cards
			for (Player player1 : streetPot.getAllInPlayers()) {
				Map<Player, Cards> map = hand.getCardsMap();
				Cards cards = map.get(player1);
				if (cards != null) {
					for (Card card : cards.getCards()) {
						// Cards are added even when the hero was not in this pot, so later streets
						// never deal them out.
						deadCards.add(HandEnumeratorCard.getInstance(card.toString()));
					}
				}
			}

		}
		return list;
	}

	private StreetBetting calculateStreetBetting(List<PlayerAction> actionList, long startingPotForStreet, long antes) {
		long currentBet = 0;
		Map<Player, Long> currentBetForPlayer = new HashMap<>();
		Set<Player> foldedPlayers = new HashSet<>();

		// Players who went all-in or were capped on this street.
		Map<Player, Long> allInPlayers = new HashMap<>();
		for (PlayerAction action : actionList) {
			PlayerActionType actionType = action.getActionType();
			Player player = action.getPlayer();

			if (actionType == PlayerActionType.BETS && action.getAmount() < 0) {
				// A negative BETS amount is treated as a delta added to the running bet rather
				// than an absolute level; this branch must precede the general BETS branch below.
				currentBet += action.getAmount();
				currentBetForPlayer.put(player, currentBet);
			} else if (actionType == PlayerActionType.POSTS_SMALL_BLIND
					|| actionType == PlayerActionType.POSTS_BIG_BLIND
					|| actionType == PlayerActionType.POSTS_GIANT_BLIND || actionType == PlayerActionType.RAISES_TO
					|| actionType == PlayerActionType.BETS) {
				// Blinds, raises and bets carry the player's total for the street, so the amount
				// replaces the player's bet instead of adding to it.
				currentBet = Math.max(currentBet, action.getAmount());
				currentBetForPlayer.put(player, action.getAmount());
			}

			if (actionType == PlayerActionType.CALLS) {
				long i = getPlayerCurrentBet(currentBetForPlayer, player);
				// A call amount is incremental, so it is added to what the player already has in
				// front of them; a first action counts from zero.
				currentBetForPlayer.put(player, action.getAmount() + i);
			}

			if (action.isAllIn() || action.isCapped()) {
				// Stores the player's street total as their cap; a player who went all-in with no
				// recorded bet is stored with a null amount.
				allInPlayers.put(player, currentBetForPlayer.get(player));
			}

			if (actionType == PlayerActionType.FOLDS) {
				foldedPlayers.add(player);
			}
		}

		long potForStreet = startingPotForStreet;
		// Sorted ascending so that each side pot is built from the previous bet level upward;
		// duplicate levels collapse into one pot.
		Set<Long> nonFoldedBets = new TreeSet<>();
		nonFoldedBets.add(currentBet);
		// bets of folded players still count towards the pot
		for (Player player1 : currentBetForPlayer.keySet()) {
			final Long bet = currentBetForPlayer.get(player1);
			potForStreet += bet;
			if (!foldedPlayers.contains(player1)) {
				nonFoldedBets.add(bet);
			}
		}

		List<StreetPot> streetPots = new ArrayList<>();
		// A street with no money added produces no pots, so later streets after everyone is all-in
		// yield no extra equity results.
		if (potForStreet > startingPotForStreet) {
			long previousBetLevel = 0L;
			for (long betLevel : nonFoldedBets) {
				Set<Player> players = new HashSet<>();
				int amountInCents = 0;

				long differenceBetweenPreviousBetLevel = betLevel - previousBetLevel;

				Set<Player> potAllInPlayers = new HashSet<>();
				for (Player player : currentBetForPlayer.keySet()) {
					Long amountBetByPlayer = currentBetForPlayer.get(player);
					// A player contributes to this layer only the part of their bet above the
					// previous level, capped at the layer's height. Example: bets 30, 100, 100
					// give levels 30 and 100; the first pot is 3 x 30 = 90, the second is 2 x 70 =
					// 140.
					if (amountBetByPlayer > previousBetLevel) {
						players.add(player);
						long min = Math.min(differenceBetweenPreviousBetLevel,
								amountBetByPlayer - previousBetLevel);
						amountInCents += min;
					}

					if (allInPlayers.containsKey(player)) {
						// An all-in player belongs to the layer where their bet ends, which marks
						// that layer as needing an equity run.
						if (amountBetByPlayer > previousBetLevel && amountBetByPlayer <= betLevel) {
							potAllInPlayers.add(player);
						}
					}
				}
				previousBetLevel = betLevel;
				StreetPot streetPot;
				if (streetPots.isEmpty()) {
					// Antes go only into the first, lowest pot of the street.
					streetPot = new StreetPot(amountInCents + antes, players, potAllInPlayers);
				} else {
					streetPot = new StreetPot(amountInCents, players, potAllInPlayers);
				}
				streetPots.add(streetPot);
			}
		}
		return new StreetBetting(streetPots, potForStreet);
	}

	private List<PlayerAction> getBlindsAndPreflopActions() {
		List<PlayerAction> blindsAndPreflopActions = new ArrayList<>();
		for (PlayerAction playerAction : handSummary.getBlinds()) {
			if (playerAction.getActionType() != PlayerActionType.POSTS_ANTE) {
				blindsAndPreflopActions.add(playerAction);
			}
		}
		blindsAndPreflopActions.addAll(handSummary.getPreflopActions());
		return blindsAndPreflopActions;
	}

	private long getPlayerCurrentBet(Map<Player, Long> currentBetForPlayer, Player player) {
		Long currentBet = currentBetForPlayer.get(player);
		return currentBet == null ? 0L : currentBet;
	}

	private List<Cards> getOpponentCards(Player player) {
		List<Cards> opponentCards = new ArrayList<>();
		Map<Player, Cards> map = hand.getCardsMap();
		for (Map.Entry<Player, Cards> playerCardsEntry : map.entrySet()) {
			if (!playerCardsEntry.getKey().equals(player)) {
				opponentCards.add(playerCardsEntry.getValue());
			}
		}
		return opponentCards;
	}
}
