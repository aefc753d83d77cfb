/*
 * Holder of one tournament summary, set once: the constructor stores its twenty arguments as
 * given, and each getter returns one back, with no check, copy or derived value. The hero fields
 * (position, winnings, bounties, total stake) describe only the player passed as hero.
 * playerResults is kept separately, and nothing here checks it against those fields or against
 * playerCount.
 */
package com.evlador.parser.model;

import java.util.List;

import org.joda.time.DateTime;

/**
 * One tournament as its summary tells it: buy-in, field, prize pool and where the hero and the
 * other finishers placed. Amounts are in hundredths of the tournament's currency.
 */
public final class TournamentSummary {

    /**
     * Kept as text, so the number passes through exactly as read, leading zeros included.
     */
    private final String tournamentNumber;
    private final long buyIn;
    private final long rake;
    /**
     * Held apart from buyIn and rake; no sum of them is computed here.
     */
    private final long heroTotalStake;
    private final int playerCount;
    private final int heroPosition;
    private final long heroWinnings;
    private final long heroBounties;
    private final Player hero;
    private final DateTime startDate;
    /**
     * A currency code as text; the amount fields carry none of their own, so they mean little
     * without it.
     */
    private final String currency;
    private final PokerNetwork pokerNetwork;
    private final GameType gameType;
    private final String description;
    private final boolean playMoney;
    /**
     * The three flags are independent; nothing stops playMoney and freeroll from both being true.
     */
    private final boolean freeroll;
    private final boolean fpp;
    private final String summaryText;
    /**
     * Stored by reference, so later changes to the caller's list show through getPlayerResults.
     */
    private final List<TournamentPlayerResult> playerResults;
    /**
     * Given by the caller, not summed from playerResults or from buy-ins.
     */
    private final long prizePool;

    //CS OFF: ParameterNumber
    public TournamentSummary(String tournamentNumber, long buyIn, long rake, long heroTotalStake, int playerCount,
            int heroPosition, long heroWinnings, long heroBounties, Player hero, DateTime startDate, String currency,
            PokerNetwork pokerNetwork, GameType gameType, String description, boolean playMoney, boolean freeroll,
            boolean fpp, String summaryText, List<TournamentPlayerResult> playerResults, long prizePool) {
        this.tournamentNumber = tournamentNumber;
        this.buyIn = buyIn;
        this.rake = rake;
        this.heroTotalStake = heroTotalStake;
        this.playerCount = playerCount;
        this.heroPosition = heroPosition;
        this.heroWinnings = heroWinnings;
        this.heroBounties = heroBounties;
        this.hero = hero;
        this.startDate = startDate;
        this.currency = currency;
        this.pokerNetwork = pokerNetwork;
        this.gameType = gameType;
        this.description = description;
        this.playMoney = playMoney;
        this.freeroll = freeroll;
        this.fpp = fpp;
        this.summaryText = summaryText;
        this.playerResults = playerResults;
        this.prizePool = prizePool;
    }
    //CS ON

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public long getBuyIn() {
        return buyIn;
    }

    public long getRake() {
        return rake;
    }

    public long getHeroTotalStake() {
        return heroTotalStake;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    /**
     * Whatever place the caller passed; no range is checked against playerCount.
     */
    public int getHeroPosition() {
        return heroPosition;
    }

    public long getHeroWinnings() {
        return heroWinnings;
    }

    public long getHeroBounties() {
        return heroBounties;
    }

    public Player getHero() {
        return hero;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public String getCurrency() {
        return currency;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public GameType getGameType() {
        return gameType;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPlayMoney() {
        return playMoney;
    }

    public boolean isFreeroll() {
        return freeroll;
    }

    public boolean isFpp() {
        return fpp;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public List<TournamentPlayerResult> getPlayerResults() {
        return playerResults;
    }

    public long getPrizePool() {
        return prizePool;
    }
}
