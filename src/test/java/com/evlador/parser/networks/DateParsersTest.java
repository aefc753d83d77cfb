/*
 * Compares each parser's result by epoch milliseconds against an instant built in UTC, so the zone
 * of the returned DateTime does not matter. Tests that change the JVM's default zone or locale
 * restore it in a finally block. Besides the conversions, they check that unknown zone
 * abbreviations are refused and that the site's own zone applies when the text gives none.
 */
package com.evlador.parser.networks;

import com.evlador.parser.networks.betrivers.BetRiversDateParser;
import com.evlador.parser.networks.coinpoker.CoinPokerDateParser;
import com.evlador.parser.networks.ggpoker.GGDateParser;
import com.evlador.parser.networks.partypoker.PartyPokerDateParser;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Each network's dates come out as the same instant, whatever the user's zone.
 */
class DateParsersTest {

    /**
     * Builds the expected instant from UTC fields, so it does not change with the default zone.
     */
    private static long utc(int year, int month, int day, int hour, int minute, int second) {
        return new DateTime(year, month, day, hour, minute, second, DateTimeZone.UTC).getMillis();
    }

    @Test
    void betRivers() {
        BetRiversDateParser parser = new BetRiversDateParser();
        // EST is UTC-5, so 14:30 becomes 19:30.
        assertEquals(utc(2025, 1, 15, 19, 30, 0), parser.parseGameDate("2025/01/15 14:30 EST").getMillis());
        // PDT is UTC-7, so 14:30 becomes 21:30.
        assertEquals(utc(2025, 7, 15, 21, 30, 0), parser.parseGameDate("2025/07/15 14:30 PDT").getMillis());
        // An unknown zone abbreviation throws rather than falling back to a default zone.
        assertThrows(IllegalArgumentException.class, () -> parser.parseGameDate("2025/01/15 14:30 XYZ"));
    }

    @Test
    void coinPoker() {
        CoinPokerDateParser parser = new CoinPokerDateParser();
        assertEquals(utc(2025, 1, 15, 14, 30, 5), parser.parseGameDate("2025/01/15 14:30:05 GMT").getMillis());
        // No zone: the site's own, GMT.
        assertEquals(utc(2025, 1, 15, 14, 30, 5), parser.parseGameDate("2025/01/15 14:30:05").getMillis());
        // CET in January is UTC+1.
        assertEquals(utc(2025, 1, 15, 13, 30, 5), parser.parseGameDate("2025/01/15 14:30:05 CET").getMillis());
        // 02:30 does not exist in New York on 2025/03/09, but GMT has no such gap.
        DateTimeZone zone = DateTimeZone.getDefault();
        // The default zone is restored even when the assertion fails, so later tests in the same
        // JVM see the original zone.
        try {
            DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
            assertEquals(utc(2025, 3, 9, 2, 30, 0), parser.parseGameDate("2025/03/09 02:30:00 GMT").getMillis());
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    void ggPoker() {
        GGDateParser parser = new GGDateParser();
        // ET in January is UTC-5.
        assertEquals(utc(2025, 1, 15, 19, 30, 5), parser.parseGameDate("2025/01/15 - 14:30:05 (ET)").getMillis());
        // A date in brackets after other text, with no zone, is read as ET: 14:30:05 becomes
        // 19:30:05.
        assertEquals(utc(2025, 1, 15, 19, 30, 5), parser.parseGameDate("x [2025/01/15 14:30:05]").getMillis());
        assertEquals(utc(2025, 1, 15, 19, 30, 5), parser.parseGameDate("2025/01/15 14:30:05").getMillis());
        // A UTC suffix gives no shift at all.
        assertEquals(utc(2025, 1, 15, 14, 30, 5), parser.parseGameDate("2025/01/15 14:30:05 UTC").getMillis());
        // Month-first audit dates are ET too, and read in English whatever the user's locale.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.KOREA);
            assertEquals(utc(2025, 1, 15, 19, 30, 0), parser.parseAuditDate("01/15/2025 02:30 PM").getMillis());
            // The 24-hour form gives the same instant as 02:30 PM.
            assertEquals(utc(2025, 1, 15, 19, 30, 0), parser.parseAuditDate("01/15/2025 14:30").getMillis());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void partyPoker() {
        PartyPokerDateParser parser = new PartyPokerDateParser();
        // EDT is UTC-4.
        assertEquals(utc(2017, 8, 5, 22, 36, 37), parser.parseGameDate("Saturday, August 05, 18:36:37 EDT 2017").getMillis());
        // 21:12:25 EDT on 8 August is 01:12:25 UTC on 9 August, so the date moves forward across
        // midnight.
        assertEquals(utc(2017, 8, 9, 1, 12, 25), parser.parseGameDate("Tue Aug 08 21:12:25 EDT 2017").getMillis());
        // An unknown zone throws here too.
        assertThrows(IllegalArgumentException.class, () -> parser.parseGameDate("Tue Aug 08 21:12:25 XYZ 2017"));
    }
}
