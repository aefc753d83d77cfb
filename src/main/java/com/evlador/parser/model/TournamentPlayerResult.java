/*
 * Plain holder set once in the constructor. Position is the finishing place as given, winnings are
 * in the same hundredths as other amounts, and the country is free text with no check.
 */
package com.evlador.parser.model;

/**
 * Where a player finished in a tournament and what they won, in hundredths.
 */
public final class TournamentPlayerResult {

    private final Player player;
    private final int position;
    private final long winnings;
    private final String country;

    public TournamentPlayerResult(Player player, int position, long winnings, String country) {
        this.player = player;
        this.position = position;
        this.winnings = winnings;
        this.country = country;
    }

    public Player getPlayer() {
        return player;
    }

    public int getPosition() {
        return position;
    }

    public long getWinnings() {
        return winnings;
    }

    public String getCountry() {
        return country;
    }
}
