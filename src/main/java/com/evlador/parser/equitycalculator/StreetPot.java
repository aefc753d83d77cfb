package com.evlador.parser.equitycalculator;

import com.evlador.parser.model.Player;

import java.util.Set;

/**
 * One pot of a street: its size, the players in it and those all in for it.
 */
public final class StreetPot {

    private final long amountInCents;
    private final Set<Player> players;
    /**
     * Always a subset of players as EquityCalculator builds them: those whose whole street bet
     * ends at this pot's level.
     */
    private final Set<Player> allInPlayers;

    public StreetPot(long amountInCents, Set<Player> players, Set<Player> allInPlayers) {
        this.amountInCents = amountInCents;
        this.players = players;
        this.allInPlayers = allInPlayers;
    }

    public long getAmountInCents() {
        return amountInCents;
    }

    public Set<Player> getPlayers() {
        return players;
    }

    public Set<Player> getAllInPlayers() {
        return allInPlayers;
    }
}
