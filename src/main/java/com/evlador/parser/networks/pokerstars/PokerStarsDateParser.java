package com.evlador.parser.networks.pokerstars;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Parses PokerStars-family dates such as "2025/01/15 20:30:00 CET [2025/01/15 14:30:00 ET]": the
 * ET time in brackets when there is one, else the only one, returned in the user's default zone.
 */
public class PokerStarsDateParser {

    private static final DateTimeZone POKERSTARS_TIMEZONE = DateTimeZone.forID("America/New_York");
    /**
     * The CET zone follows daylight saving by date, so a CEST label maps to it too.
     */
    private static final Map<String, DateTimeZone> ZONES = Map.of(
            "ET", POKERSTARS_TIMEZONE, "EDT", POKERSTARS_TIMEZONE, "EST", POKERSTARS_TIMEZONE,
            "CET", DateTimeZone.forID("CET"), "CEST", DateTimeZone.forID("CET"),
            "UTC", DateTimeZone.UTC, "GMT", DateTimeZone.UTC);
    /**
     * H accepts a one- or two-digit hour.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd H:mm:ss");

    /**
     * A time with no zone is read as ET.
     */
    public DateTime parseGameDate(String text) {
        String date = (text.contains("[") ? StringUtils.substringBetween(text, "[", "]") : text).trim();
        // A trailing word that is not a known label stays in the clock, and the parse then throws.
        DateTimeZone zone = ZONES.get(StringUtils.substringAfterLast(date, " "));
        String clock = zone == null ? date : StringUtils.substringBeforeLast(date, " ");
        return FORMAT.withZone(zone == null ? POKERSTARS_TIMEZONE : zone).parseDateTime(clock)
                .withZone(DateTimeZone.getDefault());
    }
}
