package com.evlador.parser.model;

/**
 * A bounty a player won in a tournament hand for knocking another player out.
 */
public final class HandBountyInfo {

    private final Player winner;
    private final long amount;
    private final Player eliminated;

    /**
     * Arguments are stored as given; nothing here checks for null or a negative amount.
     */
    public HandBountyInfo(Player winner, long amount, Player eliminated) {
        this.winner = winner;
        this.amount = amount;
        this.eliminated = eliminated;
    }

    public Player getWinner() {
        return winner;
    }

    public long getAmount() {
        return amount;
    }

    public Player getEliminated() {
        return eliminated;
    }
}
