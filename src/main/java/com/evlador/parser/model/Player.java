/*
 * Identifies a player by network and name: equals needs the same network by reference and equal
 * names (null names are handled by Objects.equals). hashCode hashes the same two fields, so the
 * pair works as a map key.
 */
package com.evlador.parser.model;

import java.util.Objects;

/**
 * A player, known by name on one network.
 */
public final class Player {

    private final PokerNetwork pokerNetwork;
    private final String name;

    public Player(PokerNetwork pokerNetwork, String name) {
        this.pokerNetwork = pokerNetwork;
        this.name = name;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Player)) {
            return false;
        }
        Player player = (Player) o;
        return pokerNetwork == player.pokerNetwork && Objects.equals(name, player.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pokerNetwork, name);
    }

    @Override
    public String toString() {
        // Only the name, so players of different networks print alike.
        return name;
    }
}
