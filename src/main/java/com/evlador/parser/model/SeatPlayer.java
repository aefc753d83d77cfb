package com.evlador.parser.model;

/**
 * A player in a seat at the start of a hand, with the stack brought to it and the position that
 * {@link com.evlador.parser.util.PositionUtils} works out.
 */
public final class SeatPlayer {

    /**
     * Seat number as given; it is not checked against the table size.
     */
    private final int seatNumber;
    private final Player player;
    private final long stack;
    private final boolean sittingOut;
    /**
     * Not final: it is filled in after construction through setPosition and stays null until then.
     */
    private String position;

    public SeatPlayer(int seatNumber, Player player, long stack, boolean sittingOut) {
        this.seatNumber = seatNumber;
        this.player = player;
        this.stack = stack;
        this.sittingOut = sittingOut;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public Player getPlayer() {
        return player;
    }

    public long getStack() {
        return stack;
    }

    public boolean isSittingOut() {
        return sittingOut;
    }

    /**
     * BTN, SB, BB, UTG, UTG+1 and so on, HJ or CO; null for a player who sits out.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
