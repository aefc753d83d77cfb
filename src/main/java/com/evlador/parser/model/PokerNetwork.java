/*
 * Enumerates the supported hand-history networks. Each constant pairs a numeric id with a display
 * text, a closed flag, a file detector, an internal name and a flag for whether tournament results
 * are available. The static lookups scan values() linearly: findById throws on an unknown id,
 * while findByText and findByInternalName return null on a miss. getClosedPokerNetworks and
 * getOpenPokerNetworks split the constants by the closed flag, both keeping declaration order, so
 * together they cover every constant exactly once. toString returns the display text, so a
 * constant prints as its readable name.
 */
package com.evlador.parser.model;

import com.evlador.parser.filedetector.BarrierePokerFileDetector;
import com.evlador.parser.filedetector.BetRiversFileDetector;
import com.evlador.parser.filedetector.BetclicFileDetector;
import com.evlador.parser.filedetector.CoinPokerFileDetector;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.filedetector.FullTiltFileDetector;
import com.evlador.parser.filedetector.GGPokerFileDetector;
import com.evlador.parser.filedetector.GlobalPokerFileDetector;
import com.evlador.parser.filedetector.IPokerFileDetector;
import com.evlador.parser.filedetector.MergeNetworkFileDetector;
import com.evlador.parser.filedetector.OngameNetworkFileDetector;
import com.evlador.parser.filedetector.PaiWangLuoDetector;
import com.evlador.parser.filedetector.PartyPokerFileDetector;
import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.filedetector.RevolutionFileDetector;
import com.evlador.parser.filedetector.SharkScopePokerSimFileDetector;
import com.evlador.parser.filedetector.UnibetFileDetector;
import com.evlador.parser.filedetector.WinamaxPokerFileDetector;
import com.evlador.parser.filedetector.WinningNetworkFileDetector;
import com.evlador.parser.filedetector._888PokerFileDetector;

import java.util.ArrayList;
import java.util.List;

public enum PokerNetwork {

  /**
   * Declaration order is not id order. Ids 1 to 20 each appear exactly once, so findById has a
   * single match per valid id, and the two list methods return constants in this order rather than
   * sorted by id.
   */
  FULL_TILT_POKER(1, "Full Tilt Poker", true, new FullTiltFileDetector(), "fullTiltPoker", true),
  POKER_STARS(2, "PokerStars", false, new PokerStarsFileDetector(), "pokerstars", true),
  _888_POKER(9, "888 Poker", false, new _888PokerFileDetector(), "888poker", true),
  IPOKER(10, "iPoker", false, new IPokerFileDetector(), "ipoker", false),
  BARRIERE_POKER(8, "Barriere Poker", true, new BarrierePokerFileDetector(), "barrierePoker", false),
  /**
   * This constant passes null as its detector, so getFileDetector returns null for it, and code
   * iterating over all networks must allow for that.
   */
  CEREUS_NETWORK(4, "Cereus Network", true, null, "cereusNetwork", false), 
  MERGE_NETWORK(6, "Merge Network", false, new MergeNetworkFileDetector(), "mergeNetwork", false),
  PARTY_POKER(7, "PartyPoker", false, new PartyPokerFileDetector(), "partyPoker", false),
  ONGAME(3, "Ongame Network", true, new OngameNetworkFileDetector(), "ongameNetwork", false),
  WINAMAX_POKER(5, "Winamax Poker", false, new WinamaxPokerFileDetector(), "winamaxPoker", true),
  REVOLUTION(11, "Revolution", false, new RevolutionFileDetector(), "revolution", false), 
  WINNING_NETWORK(12, "Winning Poker Network", false, new WinningNetworkFileDetector(), "winningNetwork", false),
  GGPOKER(13, "GGPoker", false, new GGPokerFileDetector(), "ggPoker", false),
  PAIWANGLUO(14, "PaiWangLuo Poker", false, new PaiWangLuoDetector(), "pwlPoker", false),
  BETCLIC(15, "Betclic Poker", false, new BetclicFileDetector(), "betclic", false),
  COINPOKER(16, "CoinPoker", false, new CoinPokerFileDetector(), "coinPoker", false),
  GLOBAL_POKER(17, "Global Poker", false, new GlobalPokerFileDetector(), "globalPoker", false),
  SHARKSCOPE_POKER_SIM(18, "SharkScope Poker Sim", false, new SharkScopePokerSimFileDetector(), "sharkscopePokerSim", true),
  UNIBET(19, "Unibet Poker", false, new UnibetFileDetector(), "unibetPoker", false),
  BETRIVERS(20, "BetRivers", false, new BetRiversFileDetector(), "betRivers", false);

  private final int id;
  private final String text;
  private final boolean closed;
  private final FileDetector fileDetector;
  private final String internalName;
  private final boolean tournamentResultsAvailable;

  PokerNetwork(int id, String text, boolean closed, FileDetector fileDetector, String internalName, boolean tournamentResultsAvailable) {
    this.id = id;
    this.text = text;
    this.closed = closed;
    this.fileDetector = fileDetector;
    this.internalName = internalName;
    this.tournamentResultsAvailable = tournamentResultsAvailable;
  }

  /**
   * Returns the constant whose id equals the argument; for example findById(3) returns ONGAME, the
   * ninth constant declared. Any id outside 1 to 20, such as 0, reaches the throw below as an
   * IllegalArgumentException.
   */
  public static PokerNetwork findById(int id) {
    for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
      if (pokerNetwork.getId() == id) {
        return pokerNetwork;
      }
    }
    throw new IllegalArgumentException("Invalid value for poker network id: " + id);
  }

  /**
   * Uses an exact, case-sensitive comparison against the display text; since toString returns that
   * text, findByText(n.toString()) gives back n. A null argument, or any variant in spelling or
   * case, matches nothing and returns null.
   */
  public static PokerNetwork findByText(String text) {
    for (PokerNetwork value : PokerNetwork.values()) {
      if (value.getText().equals(text)) {
        return value;
      }
    }
    return null;
  }

  /**
   * Performs the same linear, case-sensitive search over the internal names; no match, including a
   * null argument, returns null rather than throwing.
   */
  public static PokerNetwork findByInternalName(final String internalName) {
    for (PokerNetwork value : PokerNetwork.values()) {
      if (value.getInternalName().equals(internalName)) {
        return value;
      }
    }
    return null;
  }

  /**
   * Builds a fresh mutable list on each call, holding the constants whose closed flag is true in
   * declaration order; with the flags shown that is four constants.
   */
  public static List<PokerNetwork> getClosedPokerNetworks() {
    List<PokerNetwork> list = new ArrayList<PokerNetwork>();
    for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
      if (pokerNetwork.isClosed()) {
        list.add(pokerNetwork);
      }
    }
    return list;
  }

  /**
   * Complements getClosedPokerNetworks: a new list of the sixteen constants whose closed flag is
   * false.
   */
  public static List<PokerNetwork> getOpenPokerNetworks() {
    List<PokerNetwork> list = new ArrayList<PokerNetwork>();
    for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
      if (!pokerNetwork.isClosed()) {
        list.add(pokerNetwork);
      }
    }
    return list;
  }

  public int getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * May return null, as it does for the constant with id 4.
   */
  public FileDetector getFileDetector() {
    return fileDetector;
  }

  public String getInternalName() {
    return internalName;
  }

  public boolean isTournamentResultsAvailable() {
    return tournamentResultsAvailable;
  }

  /**
   * Returns the display text instead of the constant identifier, so string conversion shows the
   * readable name; name() still gives the identifier.
   */
  @Override
  public String toString() {
    return text;
  }
}
