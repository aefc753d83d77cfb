/*
 * Holds one parsed poker hand in final fields and answers questions about it. The constructor
 * validates the tournament table name, the hero's hole-card count for Hold'em and the listed Omaha
 * variants, and each seat number under rules that differ by network and by cash versus tournament.
 * It then stores its arguments and derives the combined action lists, the player list, the
 * seat-to-player map and the small-blind flag. Equality, ordering and hashing rest only on the
 * network and hand number. Other methods scan seats or actions on demand, and currency is
 * delegated to HandCurrency.
 */
package com.evlador.parser.model;

import com.google.common.base.Preconditions;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTime;

public class Hand implements Comparable<Hand> {

  private final PokerNetwork pokerNetwork;
  private final String tableName;
  private final DateTime startTime;
  private final long handNumber;
  private final Tournament tournament;
  private final TableType tableType;
  private final boolean playMoney;
  private final TableDeclaration tableDeclaration; // container for game type, blinds, etc.
  private final Card[] flop;
  private final Card turn;
  private final Card river;
  private final Map<Player, Cards> cardsMap;
  private final SeatPlayer[] seatPlayer;
  private final List<PlayerAction> blindsAndAntes;
  private final List<PlayerAction> preflopActions;
  private final List<PlayerAction> flopActions;
  private final List<PlayerAction> turnActions;
  private final List<PlayerAction> riverActions;
  private final List<Result> resultDeclarations;
  /**
   * Blinds and antes, then preflop, flop, turn and river actions, copied into one unmodifiable
   * list at construction, while the per-street fields keep the caller's own lists.
   */
  private final List<PlayerAction> allActions;
  private final List<PlayerAction> postFlopActions;
  private final Card[] heroHoleCards;
  private final Player hero;
  private final List<Long> pots;
  private final String handHistoryText;
  private final GameProperties properties;
  private final long rake;
  private final long totalPotIncludingRake;
  private final List<Player> players;
  /**
   * Seat number to player, built once from seatPlayer; a repeated seat number keeps the last
   * player listed.
   */
  private final Map<Integer, Player> seatPlayerMap;
  private final List<HandBountyInfo> bounties;
  private final boolean smallBlindPaid;
  private final boolean runItTwiceHand;

  public Hand(PokerNetwork pokerNetwork, long handNumber, Tournament tournament, TableType tableType, boolean playMoney,
              TableDeclaration tableDeclaration, DateTime startTime, String tableName, SeatPlayer[] seatPlayer,
              List<PlayerAction> blindActions, Card[] heroHoleCards, List<PlayerAction> preflopActions, Card[] flop,
              List<PlayerAction> flopActions, Card turn, List<PlayerAction> turnActions, Card river,
              List<PlayerAction> riverActions, List<Result> resultDeclarations, Player hero, long rake,
              long totalPotIncludingRake, List<Long> pots, Map<Player, Cards> cardsMap, String handHistoryText,
              GameProperties properties, List<HandBountyInfo> bounties, boolean runItTwiceHand) {

    // A null tournament throws NullPointerException here, before the requireNonNull below. A
    // tournament table name such as "123456-7" passes, while "Table 7" is rejected.
    if (!tournament.equals(Tournament.NULL_TOURNAMENT)) {
      Preconditions.checkArgument(tableName.contains("-"), "for tournaments, table name must be tournament # + '-' + table #");
    }
    // Only Hold'em and the Omaha variants named below get a card-count check; other game types and
    // unnamed Omaha types accept any hero hand, and a null heroHoleCards fails on .length only for
    // the checked types.
    GameType gt = tableDeclaration.getGameType();
    if (gt.getParentType() == GameParentType.HOLDEM) {
      Preconditions.checkArgument(heroHoleCards.length == 2, "failed to create hand because game type is hold'em but hero doesn't have 2 cards in hand");
    }
    if (gt.getParentType() == GameParentType.OMAHA) {
      if (gt == GameType.POT_LIMIT_OMAHA || gt == GameType.NO_LIMIT_OMAHA || gt == GameType.HI_LO_LIMIT_OMAHA) {
        Preconditions.checkArgument(heroHoleCards.length == 4, "failed to create hand because game type is omaha but hero doesn't have 4 cards in hand");
      } else if (gt == GameType.POT_LIMIT_OMAHA_5 || gt == GameType.HI_LO_POT_LIMIT_OMAHA_5 || gt == GameType.NO_LIMIT_OMAHA_5
          || gt == GameType.POT_LIMIT_OMAHA_COURCHEVEL || gt == GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL) {
        Preconditions.checkArgument(heroHoleCards.length == 5, "failed to create hand because game type is omaha five/courchevel but hero doesn't have 5 cards in hand");
      } else if (gt == GameType.POT_LIMIT_OMAHA_6 || gt == GameType.HI_LO_POT_LIMIT_OMAHA_6) {
        Preconditions.checkArgument(heroHoleCards.length == 6, "failed to create hand because game type is omaha six but hero doesn't have 6 cards in hand");
      }
    }
    // Assigned before the seat loop because isTournament() reads this field.
    this.tournament = Objects.requireNonNull(tournament);

    for (SeatPlayer atSeat : seatPlayer) {
      int seatNumber = atSeat.getSeatNumber();
      // Tournament seats must be positive except on the network below, and a seat above the table
      // size is only logged, e.g. seat 9 at a 6-max table.
      if (isTournament()) {
        if (pokerNetwork == PokerNetwork.PAIWANGLUO) {
          // seat number zero is allowed here
          Preconditions.checkArgument(seatNumber >= 0, pokerNetwork + " hand " + handNumber + " table size is " + tableDeclaration.getTableSize().maxPlayers() + " but has player in seat " + seatNumber);
        } else {
          Preconditions.checkArgument(seatNumber > 0, pokerNetwork + " hand " + handNumber + " table size is " + tableDeclaration.getTableSize().maxPlayers() + " but has player in seat " + seatNumber);
          // a seat beyond the table size is only logged
          if (seatNumber > tableDeclaration.getTableSize().maxPlayers()) {
            Log.warning(pokerNetwork + " hand " + handNumber + " table size is " + tableDeclaration.getTableSize().maxPlayers() + " but has player in seat " + seatNumber);
          }
        }
      } else {
        // Cash iPoker hands are never rejected for their seat number: any value passes, and one
        // above the table size is only logged.
        if (pokerNetwork == PokerNetwork.IPOKER) {
          // iPoker hands may have a player in a seat greater than the table size declares.
          if (seatNumber > tableDeclaration.getTableSize().maxPlayers()) {
            Log.warning(pokerNetwork + " hand " + handNumber + " table size is " + tableDeclaration.getTableSize().maxPlayers() + " but has player in seat " + seatNumber);
          }
        } else if (pokerNetwork == PokerNetwork.POKER_STARS) {
          // stars short-handed tables
          if (seatNumber > tableDeclaration.getTableSize().maxPlayers() &&
              tableDeclaration.getTableSize().maxPlayers() != 2 &&
              seatPlayer.length <= tableDeclaration.getTableSize().maxPlayers()) {
            // This check is reached only when the seat exceeds the table size, the table isn't
            // heads-up and the seat count fits the size, so here it always throws: seat 9 with 6
            // players at a 6-max table fails, while seat 9 with 7 players, or any seat at a 2-max
            // table, passes.
            Preconditions.checkArgument(seatNumber > 0 && seatNumber <= tableDeclaration.getTableSize().maxPlayers(), pokerNetwork + " hand " + handNumber + " table size is " + tableDeclaration.getTableSize().maxPlayers() + " but has player in seat " + seatNumber);
          }
        } else { // all other normal poker networks
          // Every other cash network needs 1 <= seat <= table size; seat 0, or seat 7 at a 6-max
          // table, throws IllegalArgumentException.
          Preconditions.checkArgument(seatNumber > 0 && seatNumber <= tableDeclaration.getTableSize().maxPlayers(), pokerNetwork + " hand " + handNumber + " table size is " + tableDeclaration.getTableSize().maxPlayers() + " but has player in seat " + seatNumber);
        }
      }
    }

    this.pokerNetwork = Objects.requireNonNull(pokerNetwork);
    this.tableType = Objects.requireNonNull(tableType);
    this.playMoney = playMoney;
    this.tableDeclaration = Objects.requireNonNull(tableDeclaration);
    // Board cards are not null-checked; getBoard treats a null flop, turn or river as an undealt
    // card.
    this.flop = flop;
    this.turn = turn;
    this.river = river;

    this.rake = rake;
    this.totalPotIncludingRake = totalPotIncludingRake;
    this.pots = Objects.requireNonNull(pots);
    this.handHistoryText = Objects.requireNonNull(handHistoryText);
    this.properties = Objects.requireNonNull(properties);

    List<PlayerAction> allActions = new ArrayList<PlayerAction>();
    // addAll throws on a null list, so every action list, including the flop, turn and river lists
    // stored unchecked below, must be non-null, possibly empty.
    allActions.addAll(blindActions);
    allActions.addAll(preflopActions);
    allActions.addAll(flopActions);
    allActions.addAll(turnActions);
    allActions.addAll(riverActions);
    this.allActions = Collections.unmodifiableList(allActions);

    List<PlayerAction> postFlopActions = new ArrayList<PlayerAction>();
    postFlopActions.addAll(flopActions);
    postFlopActions.addAll(turnActions);
    postFlopActions.addAll(riverActions);
    this.postFlopActions = Collections.unmodifiableList(postFlopActions);

    this.hero = Objects.requireNonNull(hero);
    this.handNumber = handNumber;
    this.startTime = Objects.requireNonNull(startTime);
    this.tableName = Objects.requireNonNull(tableName);
    this.seatPlayer = Objects.requireNonNull(seatPlayer);
    this.blindsAndAntes = Objects.requireNonNull(blindActions);
    this.preflopActions = Objects.requireNonNull(preflopActions);
    this.flopActions = flopActions;
    this.turnActions = turnActions;
    this.riverActions = riverActions;
    this.resultDeclarations = Objects.requireNonNull(resultDeclarations);
    this.heroHoleCards = heroHoleCards;
    this.cardsMap = Objects.requireNonNull(cardsMap);
    // Players follow the seatPlayer array order as given, not a sort by seat number.
    List<Player> players = new ArrayList<Player>();
    for (SeatPlayer atSeat : seatPlayer) {
      players.add(atSeat.getPlayer());
    }
    this.players = Collections.unmodifiableList(players);
    this.seatPlayerMap = createSeatPlayerMap(this.seatPlayer);
    // bounties is not null-checked and may be stored as null.
    this.bounties = bounties;
    boolean smallBlindPaid = false;
    // getBlindsAndAntes() reads blindsAndAntes, assigned above, so this scan must stay after that
    // assignment; the first POSTS_SMALL_BLIND ends it, and a hand with only a big blind posted
    // leaves the flag false.
    for (PlayerAction pAction : getBlindsAndAntes()) {
      if (pAction.getActionType() == PlayerActionType.POSTS_SMALL_BLIND) {
        smallBlindPaid = true;
        break;
      }
    }
    this.smallBlindPaid = smallBlindPaid;
    this.runItTwiceHand = runItTwiceHand;
  }

	public PokerNetwork getPokerNetwork() {
		return this.pokerNetwork;
	}

	public List<PlayerAction> getPostFlopActions() {
	  return this.postFlopActions;
	}

	/**
	 * @return         blinds, antes and the actions of every street, in that order.
	 */
	public List<PlayerAction> getAllActions() {
	  return this.allActions;
	}

	public boolean isPlayMoney() {
	  return this.playMoney;
	}

	public Card[] getFlop() {
		return this.flop;
	}

	public Card getRiver() {
		return this.river;
	}

	public Card getTurn() {
		return this.turn;
	}

	public long getHandNumber() {
		return this.handNumber;
	}
	
  public String toString() {
    return pokerNetwork + " hand # " + handNumber;
  }

  public DateTime getStartTime() {
    return this.startTime;
  }

  public String getTableName() {
    return this.tableName;
  }

  public SeatPlayer[] getSeatPlayer() {
    return this.seatPlayer;
  }

  public List<Player> getPlayers() {
    return this.players;
  }

  public List<PlayerAction> getBlindsAndAntes() {
    return this.blindsAndAntes;
  }

  public List<PlayerAction> getPreflopActions() {
    return this.preflopActions;
  }

  public List<PlayerAction> getFlopActions() {
    return this.flopActions;
  }

  public List<PlayerAction> getTurnActions() {
    return this.turnActions;
  }

  public List<PlayerAction> getRiverActions() {
    return this.riverActions;
  }

  public List<Result> getResultDeclarations() {
    return this.resultDeclarations;
  }

  /**
   * Read from the table declaration, not from the posted blind actions.
   */
  public long getBigBlindAmount() {
    return this.tableDeclaration.getBigBlind();
  }

  @Override
  public int compareTo(Hand o) {
    // Orders by the network enum's declaration order first, then by hand number; signum reduces
    // the difference to -1, 0 or 1, e.g. hands 100 and 250 on one network give signum(-150) = -1.
    int compare = pokerNetwork.compareTo(o.pokerNetwork);
    if (compare != 0) {
      return compare;
    }
    return Long.signum(this.handNumber - o.handNumber);
  }

  /**
   * Two hands are equal when network and hand number match; table, text and actions are ignored,
   * so reparsing a hand gives an equal object, in line with compareTo returning 0.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Hand hand = (Hand)o;

    if (handNumber != hand.handNumber) return false;
    if (pokerNetwork != hand.pokerNetwork) return false;

    return true;
  }

  public int hashCode() {
    int result = pokerNetwork.hashCode();
    // Folds the 64-bit hand number into 32 bits by XORing its high and low halves, the same mixing
    // as Long.hashCode; e.g. hand 5 contributes 5.
    result = 31 * result + (int)(handNumber ^ (handNumber >>> 32));
    return result;
  }

  public Tournament getTournament() {
    return this.tournament;
  }

  public TableDeclaration getTableDeclaration() {
    return this.tableDeclaration;
  }

  /**
   * hero's hole cards; for holdem this is 2 cards, for omaha 4.
   */
  public Card[] getHeroHoleCards() {
    return this.heroHoleCards;
  }

  public TableType getTableType() {
    return this.tableType;
  }

  public boolean isTournament() {
    // Reference comparison against the NULL_TOURNAMENT sentinel; any other tournament object
    // counts as a tournament.
    return (this.getTournament() != Tournament.NULL_TOURNAMENT);
  }

  public Player getHero() {
    return this.hero;
  }

  public Map<Player, Cards> getCardsMap() {
    return this.cardsMap;
  }

  public String getHandHistoryText() {
    return this.handHistoryText;
  }

  /**
   * ISO 4217 currency code the hand was played in, or null when it is
   * unknown or not applicable (see {@link HandCurrency}).
   */
  public String getCurrency() {
    return HandCurrency.of(this);
  }

  public long getRake() {
    return rake;
  }

  public long getTotalPotIncludingRake() {
    return totalPotIncludingRake;
  }

  public List<Long> getPots() {
    return pots;
  }

  /**
   * whether the hand reached showdown or not.  this is determined by looking for more than one player
   * who showed a sign of life and did not fold afterwards.
   * @return         whether hand went to showdown
   */
  public boolean wentToShowdown() {
    // Replays actions in order: a fold removes the player, a sign-of-life action adds them back,
    // and other types change nothing. E.g. A raises, B calls, then B folds on the flop: the set
    // ends as {A}, so the result is false.
    Set<Player> nonFoldedPlayers = new HashSet<Player>();
    for (PlayerAction action : getAllActions()) {
      Player player = action.getPlayer();
      PlayerActionType actionType = action.getActionType();
      if (actionType == PlayerActionType.FOLDS) {
        nonFoldedPlayers.remove(player);
      } else if (PlayerActionType.SIGN_OF_LIFE_ACTION_TYPES.contains(actionType)) {
        nonFoldedPlayers.add(player);
      }
    }
    return (nonFoldedPlayers.size() > 1);
  }

  public boolean isFastFold() {
    // Only a stored Boolean.TRUE counts; a null, false or non-Boolean value gives false.
    return Boolean.TRUE.equals(this.properties.get(GameProperties.Key.FAST_FOLD));
  }

  public boolean isSitNGo() {
    return Boolean.TRUE.equals(this.properties.get(GameProperties.Key.SIT_N_GO));
  }

  public boolean isRunItTwice() {
    return this.runItTwiceHand;
  }

  public SeatPlayer findHeroSeat() {
    // Matches the hero by equals against each seated player; returns null when the hero isn't
    // seated.
    for (SeatPlayer p : seatPlayer) {
      if (p.getPlayer().equals(hero)) {
        return p;
      }
    }
    return null;
  }

  public int getPlayerCount() {
    // Number of occupied seats, not the table's maximum size.
    return seatPlayer.length;
  }

  public GameProperties getProperties() {
    return properties;
  }

  public GameType getGameType() {
    return getTableDeclaration().getGameType();
  }

  public int findSeatForPlayer(Player player) {
    // Returns the first seat whose player equals the argument, or -1 when the player isn't seated,
    // the same sentinel findHeroSeatNumber uses.
    for (SeatPlayer atSeat : seatPlayer) {
      if (atSeat.getPlayer().equals(player)) {
        return atSeat.getSeatNumber();
      }
    }
    return -1;
  }

  public List<Player> getPlayersInSeatOrder() {
    // Builds a new mutable list on each call, in array order; getPlayers holds the same order as
    // an unmodifiable list made once.
    List<Player> playersInSeatOrder = new ArrayList<Player>();
    for (SeatPlayer seatPlayer : this.seatPlayer) {
      playersInSeatOrder.add(seatPlayer.getPlayer());
    }
    return playersInSeatOrder;
  }

  public Map<Integer, Player> getSeatPlayerMap() {
    return this.seatPlayerMap;
  }

  private Map<Integer, Player> createSeatPlayerMap(SeatPlayer[] seatPlayer) {
    Map<Integer, Player> seatPlayerMap = new HashMap<Integer, Player>();
    for (SeatPlayer atSeat : seatPlayer) {
      final int seatNumber = atSeat.getSeatNumber();
      final Player player = atSeat.getPlayer();
      // A repeated seat number overwrites the earlier entry, so the map can hold fewer entries
      // than the array.
      seatPlayerMap.put(seatNumber, player);
    }
    return Collections.unmodifiableMap(seatPlayerMap);
  }

  public int findHeroSeatNumber() {
    SeatPlayer heroSeat = this.findHeroSeat();
    int heroSeatNumber;
    // -1 marks a hero with no seat.
    if (heroSeat == null) {
      heroSeatNumber = -1;
    } else {
      heroSeatNumber = heroSeat.getSeatNumber();
    }
    return heroSeatNumber;
  }

  public List<HandBountyInfo> getBounties() {
    return bounties;
  }

	public boolean isSmallBlindPaid() {
		return this.smallBlindPaid;
	}

	public Card[] getBoard() {
		// Always five slots in street order, with undealt cards left null; a hand that ends on the
		// turn gives [f1, f2, f3, turn, null]. A non-null flop must have at least three cards or
		// the indexing throws.
		final Card[] board = new Card[5];
		board[0] = this.getFlop() == null ? null : this.getFlop()[0];
		board[1] = this.getFlop() == null ? null : this.getFlop()[1];
		board[2] = this.getFlop() == null ? null : this.getFlop()[2];
		board[3] = this.getTurn();
		board[4] = this.getRiver();
		return board;
	}

}
