package com.evlador.parser.handenumerator;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Each case checks who takes the pot with the cards as given, so a wrong hand ranking or kicker
 * shows up as a wrong share.
 */
class HandEvaluatorTest {

    @Test
    void holdemRanksHandsWithKickersAndTheWheel() {
        // Board, then the hand that wins on it, then the hand that loses.
        String[][] cases = {
            {"Ah Kd 7c 4s 2h", "Ac Qd", "Ad Jh"},   // ace, then the kicker
            {"7c 7d 7h 7s 2c", "Ac 3d", "Kc Qd"},   // four of a kind, then the kicker
            {"Kc Kd 7h 7s 2c", "Jh Jd", "Qh 3d"},   // the best two of three pairs
            {"8c 8d 4h 4s Kc", "Kd Ks", "8h 2c"},   // full houses by their trips
            {"2c 3d 4h 9s Kc", "As 5d", "Kd Kh"},   // the wheel beats trips
            {"2c 3d 4h 9s Kc", "6s 5h", "As 5d"},   // and is the lowest straight
            {"9h 8h 7c 2h Kd", "Ah 3h", "Tc 6d"},   // flush beats straight
            {"9h 8h 7h Ks Kc", "6h 5h", "Kd Kh"},   // straight flush beats four of a kind
        };
        for (String[] c : cases) {
            // The first hand must take the whole pot and the second nothing. The joined row names
            // the case that failed.
            assertArrayEquals(new double[] {1, 0}, shares("HOLDEM", c[0], c[1], c[2]), String.join(" | ", c));
        }
        // Both play the board: the hole cards are no sixth and seventh kicker.
        assertArrayEquals(new double[] {0.5, 0.5}, shares("HOLDEM", "As Ad Kc Kh Qs", "2c 3d", "4c 5d"));
    }

    @Test
    void omahaPlaysExactlyTwoHoleCardsWithThreeFromTheBoard() {
        // The As alone makes no flush, so KKK loses to the flush of 9s 8s; the same with five and
        // six hole cards.
        assertArrayEquals(new double[] {0, 1}, shares("OMAHA", "Ks Qs 7s 2s 3d", "As Kd Kc 8h", "9s 8s 4h 4d"));
        assertArrayEquals(new double[] {0, 1}, shares("OMAHA", "Ks Qs 7s 2s 3d", "As Kd Kc 8h 9d", "9s 8s 4h 4d Tc Jc"));
        // Two board cards and 3c 4d 5s would be a straight: with three of them only high card.
        assertArrayEquals(new double[] {0, 1}, shares("OMAHA", "Ah Kh Qh 2c 7d", "Th 3c 4d 5s", "9d 9h 8c Jc"));
    }

    @Test
    void omahaHiLoSplitsEachHalfAndGivesTheWholeToTheHighWithoutALow() {
        // KKK takes the high half; the two 8-5-3-2-A lows split the low half.
        assertArrayEquals(new double[] {0.25, 0.5, 0.25},
                shares("OMAHA_HI_LO", "2c 5d 8h Kc Ks", "As 3d Qh Qd", "Ah Kd Jh Td", "Ac 3h 9c 9d"));
        // 7-4-3-2-A beats 7-6-5-4-2 (the ace is low) and the jacks beat the tens: a scoop.
        assertArrayEquals(new double[] {1, 0}, shares("OMAHA_HI_LO", "2c 4d 7h Kc Qs", "Ac 3d Jh Jd", "5c 6d Th Td"));
        // One low card on the board: A-2-3-4-5 from four hole cards is no low, so the high takes all.
        assertArrayEquals(new double[] {0, 1}, shares("OMAHA_HI_LO", "Kc Qd 9h 9s 2c", "As 3d 4h 5c", "Kd Ks 7c 8c"));
    }

    @Test
    void refusesAnUnknownGameOrCard() {
        assertThrows(IllegalArgumentException.class, () -> shares("STUD", "", "Ah 2c", "3d 4d"));
        assertThrows(IllegalArgumentException.class, () -> HandEnumeratorCard.getInstance("1h"));
    }

    /**
     * Returns one share per hand, in the order the hands are given. The third settings argument is
     * always an empty set here.
     */
    private static double[] shares(String type, String board, String... hands) {
        List<CardSet> holeCards = new ArrayList<>();
        for (String hand : hands) {
            holeCards.add(cards(hand));
        }
        return new HandEvaluator().calculateEquityValue(new HandEvaluatorSettings(type, cards(board), new CardSet(), holeCards));
    }

    private static CardSet cards(String text) {
        CardSet cards = new CardSet();
        for (String card : text.split(" ")) {
            // "".split(" ") gives one empty string, so skipping empty pieces lets an empty board
            // text mean no cards.
            if (!card.isEmpty()) {
                cards.add(HandEnumeratorCard.getInstance(card));
            }
        }
        return cards;
    }
}
