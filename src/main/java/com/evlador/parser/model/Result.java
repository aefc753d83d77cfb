package com.evlador.parser.model;

/**
 * An amount a player collected at the end of a hand, and from which pot.
 */
public final class Result {

    private final Player player;
    private final long amount;
    /**
     * Which pot the amount was collected from.
     */
    private final String description;

    public Result(Player player, long amount, String description) {
        this.player = player;
        this.amount = amount;
        this.description = description;
    }

    public Player getPlayer() {
        return player;
    }

    public long getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints the player's name, since Player.toString returns the name.
        return player + " collected " + amount + " " + description;
    }
}
