/*
 * Checks with JUnit assertions how card text becomes hand labels, byte indexes and Card objects,
 * and how money text becomes integer hundredths.
 */
package com.evlador.parser.util;

import com.evlador.parser.model.Card;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Cards and amounts as the parsers read them.
 */
class UtilTest {

    @Test
    void cardUtils() {
        assertEquals("99", CardUtils.normalise("9s", "9c"));
        // The higher rank leads, and two same-suit cards get no suffix, while the off-suit pair
        // below gets o.
        assertEquals("AK", CardUtils.normalise("Kh", "Ah"));
        assertEquals("AKo", CardUtils.normalise("Kd", "Ah"));
        assertEquals(1, CardUtils.toByte("Ac"));
        assertEquals(52, CardUtils.toByte("2s"));
        assertEquals(Card.valueOf('A', 'd'), CardUtils.toCard((byte) 14));
        // Byte 0 maps to no card, so indexes run from 1 for Ac to 52 for 2s.
        assertNull(CardUtils.toCard((byte) 0));
        assertEquals("Th", CardUtils.toCard("10h").toString());
        assertEquals("[Ah, Kd]", CardUtils.toCards("Ah", "Kd").toString());
    }

    @Test
    void customNumberParser() {
        assertEquals(123456, CustomNumberParser.parse("$1,234.56"));
        // Amounts come back in hundredths: 1,600 becomes 160000, and 0.05 below becomes 5.
        assertEquals(160000, CustomNumberParser.parse("1,600"));
        assertEquals(5, CustomNumberParser.parse("0.05"));
        assertEquals(200, CustomNumberParser.parse("€2"));
        assertThrows(NumberFormatException.class, () -> CustomNumberParser.parse("all-in"));
    }
}
