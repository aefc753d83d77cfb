/*
 * Attributes a share of a hand's rake to one player, using the hand and the result declarations
 * held by a HandSummary.
 */
package com.evlador.parser.summary;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.Result;

import java.util.HashSet;
import java.util.Set;

public class RakeCalculator {

    private final HandSummary handSummary;

    public RakeCalculator(HandSummary handSummary) {
        this.handSummary = handSummary;
    }

    public long calculateRakeForPlayer(Player player) {
        Hand hand = handSummary.getHand();
        if (hand.getRake() == 0) {
            return 0;
        }
        // Collects the distinct players named in result declarations, relying on Player equality
        // and hashing, so a player with several results counts once.
        Set<Player> set = new HashSet<>();
        for (Result resultDeclaration: handSummary.getResultDeclarations()) {
            set.add(resultDeclaration.getPlayer());
        }
        if (!set.contains(player)) {
            // only players with a result declaration pay rake
            return 0;
        }
        if (set.size() == 1) {
            // a single winner pays the full rake
            return hand.getRake();
        }
        // With several winners, the rake is split in proportion to what each player won from the
        // pot net of rake. For example, with rake 3, a pot of 103 and a player who won 40, the
        // share is 40*3/100 = 1.2, which rounds to 1. Shares are rounded separately, so they need
        // not add up to the rake exactly.
        long potMinusRake = hand.getTotalPotIncludingRake() - hand.getRake();
        double rakePaid = 0;
        for (Result result : handSummary.getResultDeclarations()) {
            if (result.getPlayer().equals(player)) {
                rakePaid += ((double) result.getAmount() * hand.getRake()) / potMinusRake;
            }
        }
        return Math.round(rakePaid);
    }
}
