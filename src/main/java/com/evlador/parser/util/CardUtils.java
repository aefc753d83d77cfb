/*
 * Converts cards between two-character text such as "Ah", byte codes from 1 to 52 with 0 meaning
 * no card, and Card objects, and reduces two hole cards to starting-hand notation. The byte code
 * comes from each character's position in the RANKS and SUITS strings, and the reverse conversions
 * use division and remainder by 13.
 */
package com.evlador.parser.util;

import com.google.common.base.Preconditions;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;

import java.util.Objects;

public class CardUtils {

    private static final String SUITS = "cdhs";
    private static final String RANKS = "AKQJT98765432";

    /**
     * A pair comes out as two ranks, a suited hand as the higher rank then the lower, and an
     * offsuit hand adds a trailing o. For example, Kh and Ad give AKo, and 9s and Ts give T9. Each
     * string needs at least two characters, and any rank unknown to cardValue throws
     * IllegalArgumentException.
     */
    public static String normalise(String card1, String card2) {
        Objects.requireNonNull(card1);
        Objects.requireNonNull(card2);
        char v1 = card1.charAt(0);
        char s1 = card1.charAt(1);
        char v2 = card2.charAt(0);
        char s2 = card2.charAt(1);
        // pairs
        if (v1 == v2) {
            return "" + v1 + v2;
        }
        // suited hands
        if (s1 == s2) {
            return "" + max(v1, v2) + min(v1, v2);
        }
        // offsuit
        return "" + max(v1, v2) + min(v1, v2) + "o";
    }

    private static char max(char v1, char v2) {
        return cardValue(v1) > cardValue(v2) ? v1 : v2;
    }

    private static char min(char v1, char v2) {
        return cardValue(v1) < cardValue(v2) ? v1 : v2;
    }

    private static int cardValue(char cardValue) {
        switch (cardValue) {
            case 'A':
                return 13;
            case 'K':
                return 12;
            case 'Q':
                return 11;
            case 'J':
                return 10;
            case 'T':
                return 9;
            case '9':
                return 8;
            case '8':
                return 7;
            case '7':
                return 6;
            case '6':
                return 5;
            case '5':
                return 4;
            case '4':
                return 3;
            case '3':
                return 2;
            case '2':
                return 1;
        }
        throw new IllegalArgumentException("Not a valid cardValue value");
    }

    /**
     * toByte
     * Given a card returns it in byte form (1-52)
     *
     * @param card the card in form e.g. Ah or Ad
     * @return the byte equivalent
     */
    public static byte toByte(String card) {
        // The ace maps to 1 and the deuce to 13, and each suit adds a multiple of 13 from 0 for
        // clubs to 39 for spades. For example, Ah = 1 + 2*13 = 27 and 2s = 13 + 39 = 52. A
        // character missing from RANKS or SUITS makes indexOf return -1.
        int faceValue = RANKS.indexOf(card.substring(0,1)) + 1;
        int suitValue = SUITS.indexOf(card.substring(1,2));
        return (byte)(faceValue + suitValue * 13);
    }

    public static byte toByte(Card card) {
        return toByte(card.toString());
    }

    public static String toString(Byte b) {
        if (b == null || b == 0) {
            return null;
        }
        // Null and 0 both mean no card; any other value outside 1–52 throws
        // IllegalArgumentException. For example, 27 gives 26/13 = 2 for h and 26 % 13 = 0 for A,
        // so the result is Ah.
        Preconditions.checkArgument(b >= 1 && b <= 52);
        char suit = SUITS.charAt((b - 1) / 13);
        char face = RANKS.charAt((b - 1) % 13);
        return String.valueOf(face) + String.valueOf(suit);
    }

    public static Card toCard(byte b) {
        // Here 0 passes the check and yields null. Because byte is signed, negative codes fail the
        // check.
        Preconditions.checkArgument(b >= 0 && b <= 52);
        if (b == 0) {
            return null;
        }
        char rank = RANKS.charAt((b - 1) % 13);
        char suit = SUITS.charAt((b - 1) / 13);
        return Card.valueOf(rank, suit);
    }

    public static Card toCard(String s) {
        if (s == null) {
            return null;
        }
        // A ten may be written as 10, and replacing it gives the single-character T that toByte
        // expects, so 10h becomes Th.
        return toCard(toByte(s.replace("10", "T")));
    }

    public static Cards toCards(String... strings) {
        Card[] cards = new Card[strings.length];
        for (int i = 0; i < strings.length; i++) {
            cards[i] = toCard(strings[i]);
        }
        return new Cards(cards);
    }
}
