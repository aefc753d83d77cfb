package com.evlador.parser.model;

/**
 * One action of a player on a street. Amounts are in hundredths; a raise holds the total it
 * raises to, and a returned uncalled bet is a bet with a negative amount.
 */
public class PlayerAction {

    private final Player player;
    private final PlayerActionType actionType;
    private final long amount;
    private final Street street;
    private final String description;
    private final boolean allIn;
    private final boolean capped;
    private final boolean deadMoney;
    /**
     * The only mutable field; it stays 0 until setOriginalGameNumber is called.
     */
    private long originalGameNumber;

    /**
     * The description defaults to the empty string.
     */
    public PlayerAction(Player player, PlayerActionType actionType, long amount, Street street, boolean allIn, boolean capped) {
        this(player, actionType, amount, street, "", allIn, capped);
    }

    public PlayerAction(Player player, PlayerActionType actionType, long amount, Street street, String description, boolean allIn, boolean capped) {
        this(player, actionType, amount, street, description, allIn, capped, false);
    }

    /**
     * Private, so only deadMoney() can create an action with the dead-money flag set.
     */
    private PlayerAction(Player player, PlayerActionType actionType, long amount, Street street, String description, boolean allIn, boolean capped, boolean deadMoney) {
        this.player = player;
        this.actionType = actionType;
        // Negative for a returned uncalled bet; for RAISES_TO it is the total, so a raise from 200
        // to 600 stores 600.
        this.amount = amount;
        this.street = street;
        this.description = description;
        this.allIn = allIn;
        this.capped = capped;
        this.deadMoney = deadMoney;
    }

    /**
     * Money put in the middle that is not part of a bet, like an ante.
     */
    public static PlayerAction deadMoney(Player player, long amount, boolean allIn) {
        // Always recorded as POSTS_ANTE on PREFLOP and never capped.
        return new PlayerAction(player, PlayerActionType.POSTS_ANTE, amount, Street.PREFLOP, "", allIn, false, true);
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerActionType getActionType() {
        return actionType;
    }

    public long getAmount() {
        return amount;
    }

    public Street getStreet() {
        return street;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAllIn() {
        return allIn;
    }

    public boolean isCapped() {
        return capped;
    }

    public boolean isDeadMoney() {
        return deadMoney;
    }

    public long getOriginalGameNumber() {
        return originalGameNumber;
    }

    public void setOriginalGameNumber(long originalGameNumber) {
        this.originalGameNumber = originalGameNumber;
    }

    @Override
    public String toString() {
        // Only player, type and amount are printed.
        return player + " " + actionType + " " + amount;
    }
}
