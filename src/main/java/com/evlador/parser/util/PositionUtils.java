package com.evlador.parser.util;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.SeatPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Works out each seated player's position from the button seat and the blinds posted.
 */
public final class PositionUtils {

    private PositionUtils() {
    }

    /**
     * The players who post the small and big blind are SB and BB, and the button seat is BTN
     * unless it posted a blind, as heads-up. The others, in dealing order after the big blind,
     * are UTG, UTG+1 and so on, the last two HJ and CO. Players sitting out get no position.
     */
    public static void calculatePlayerPositions(SeatPlayer[] seats, List<PlayerAction> blinds, int button) {
        List<SeatPlayer> inDealingOrder = new ArrayList<>();
        for (SeatPlayer seat : seats) {
            if (!seat.isSittingOut()) {
                inDealingOrder.add(seat);
            }
        }
        // Seats after the button come first, the button itself last.
        inDealingOrder.sort(Comparator.comparingInt(seat -> seat.getSeatNumber() + (seat.getSeatNumber() > button ? 0 : 1000)));
        List<SeatPlayer> others = new ArrayList<>();
        for (SeatPlayer seat : inDealingOrder) {
            // The big blind is tested first, so a player who posted both blinds is BB.
            if (posted(seat.getPlayer(), blinds, PlayerActionType.POSTS_BIG_BLIND)) {
                seat.setPosition("BB");
            } else if (posted(seat.getPlayer(), blinds, PlayerActionType.POSTS_SMALL_BLIND)) {
                seat.setPosition("SB");
            } else if (seat.getSeatNumber() == button) {
                seat.setPosition("BTN");
            } else {
                others.add(seat);
            }
        }
        for (int i = 0; i < others.size(); i++) {
            int fromEnd = others.size() - 1 - i;
            // Positions are counted from the end: four others give UTG, UTG+1, HJ, CO; three give
            // UTG, HJ, CO; two give HJ, CO; one gives CO.
            others.get(i).setPosition(fromEnd == 0 ? "CO" : fromEnd == 1 ? "HJ" : i == 0 ? "UTG" : "UTG+" + i);
        }
    }

    private static boolean posted(Player player, List<PlayerAction> blinds, PlayerActionType blindType) {
        for (PlayerAction blind : blinds) {
            if (blind.getActionType() == blindType && blind.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }
}
