/*
 * Parses the date at the end of a hand header in two layout families: with commas, where
 * everything up to the first comma is dropped, and without, where only the first word is dropped.
 * The zone label (EDT, EST, CEST, CET or GMT) picks a formatter that expects that label as literal
 * text; EDT and EST fields are kept as wall time in EST5EDT, whose offset comes from the date, not
 * the label. Text with commas but no known label is parsed as default-zone time after any trailing
 * zone token is removed.
 */
package com.evlador.parser.networks.partypoker;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class PartyPokerDateParser {

    //They use New York timezone, either EDT (summer) or EST (winter)
    private static final DateTimeFormatter DATE_FORMAT_SUMMER = DateTimeFormat.forPattern("MMMM d, HH:mm:ss 'EDT' yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_NORMAL = DateTimeFormat.forPattern("MMMM d, HH:mm:ss 'EST' yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_CEST = DateTimeFormat.forPattern("MMMM d, HH:mm:ss 'CEST' yyyy").withLocale(Locale.US);

    private static final DateTimeFormatter DATE_FORMAT_GMT = DateTimeFormat.forPattern("MMMM d, HH:mm:ss 'GMT' yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_NO_TIMEZONE = DateTimeFormat.forPattern("EEEE,MMMM d, HH:mm:ss yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_NEW_NO_TIMEZONE = DateTimeFormat.forPattern("EEEE, MMMM d, HH:mm:ss yyyy").withLocale(Locale.US);

    private static final DateTimeFormatter DATE_FORMAT_NEW_SUMMER = DateTimeFormat.forPattern("MMM dd HH:mm:ss 'EDT' yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_NEW_NORMAL = DateTimeFormat.forPattern("MMM dd HH:mm:ss 'EST' yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_NEW_CET = DateTimeFormat.forPattern("MMM dd HH:mm:ss 'CET' yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_NEW_CEST = DateTimeFormat.forPattern("MMM dd HH:mm:ss 'CEST' yyyy").withLocale(Locale.US);
    private static final DateTimeFormatter DATE_FORMAT_NEW_GMT = DateTimeFormat.forPattern("MMM dd HH:mm:ss 'GMT' yyyy").withLocale(Locale.US);

    private static final DateTimeZone PARTY_POKER_TIMEZONE = DateTimeZone.forID("EST5EDT");

    public DateTime parseGameDate(String s) {
        //Poker - Ring No. 1469368495 - No Limit Texas Hold'em - Play Chips Blinds (small $0.02/$0.04) - Saturday, August 05, 18:36:37 EDT 2017
        DateTime result;
        // Text with no comma uses the short layout, e.g. "Tue Aug 08 21:12:25 EDT 2017".
        if (!s.contains(",")) {
            //Format without commas: Tue Aug 08 21:12:25 EDT 2017
            String dateString = StringUtils.substringAfter(s, " ");
            dateString = dateString.trim();
            // The spaces around each label keep " EST " from matching inside " CEST ".
            if (s.contains(" EDT ")) {
                // Parsed in the JVM default zone, then the same wall-clock fields are re-labelled
                // as EST5EDT.
                result = DATE_FORMAT_NEW_SUMMER.parseDateTime(dateString).withZoneRetainFields(PARTY_POKER_TIMEZONE);
            } else if (s.contains(" EST ")) {
                result = DATE_FORMAT_NEW_NORMAL.parseDateTime(dateString).withZoneRetainFields(PARTY_POKER_TIMEZONE);
            } else if (s.contains(" CEST ")) {
                result = DATE_FORMAT_NEW_CEST.parseDateTime(dateString);
            } else if (s.contains(" CET ")) {
                result = DATE_FORMAT_NEW_CET.parseDateTime(dateString);

            } else if (s.contains(" GMT ")) {
                result = DATE_FORMAT_NEW_GMT.parseDateTime(dateString);
            } else {
                // Reached for text with no comma and none of the five labels.
                throw new IllegalArgumentException("Cannot parse date from: " + s);
            }
            result = result.withZone(DateTimeZone.getDefault());
        } else if (s.contains(" EDT ")) {
            // From "Saturday, August 05, 18:36:37 EDT 2017" this leaves "August 05, 18:36:37 EDT
            // 2017", which matches "MMMM d, HH:mm:ss 'EDT' yyyy".
            s = StringUtils.substringAfter(s, ",");
            s = s.trim();
            result = DATE_FORMAT_SUMMER.parseDateTime(s);
            result = result.withZoneRetainFields(PARTY_POKER_TIMEZONE);
            result = result.withZone(DateTimeZone.getDefault());
        } else if (s.contains(" EST ")) {
            s = StringUtils.substringAfter(s, ",");
            s = s.trim();
            result = DATE_FORMAT_NORMAL.parseDateTime(s);
            result = result.withZoneRetainFields(PARTY_POKER_TIMEZONE);
            result = result.withZone(DateTimeZone.getDefault());
        } else if (s.contains(" CEST ")) {
            s = StringUtils.substringAfter(s, ",");
            s = s.trim();
            result = DATE_FORMAT_CEST.parseDateTime(s);
            result = result.withZone(DateTimeZone.getDefault());
        } else if (s.contains(" GMT ")) {
            s = StringUtils.substringAfter(s, ",");
            s = s.trim();
            result = DATE_FORMAT_GMT.parseDateTime(s);
            result = result.withZone(DateTimeZone.getDefault());
        } else {
            //No known timezone in date, parse in the default timezone
            String year = StringUtils.substringAfterLast(s, " ");
            String dateWithoutYear = StringUtils.removeEnd(s, year);
            dateWithoutYear = dateWithoutYear.trim();
            String maybeTimeZone = StringUtils.substringAfterLast(dateWithoutYear, " ");
            String dateWithoutTimeZone = StringUtils.removeEnd(dateWithoutYear, maybeTimeZone);
            dateWithoutTimeZone = dateWithoutTimeZone.trim();
            //Drop the last field only if the time is still there afterwards, then put the year back at the end
            String newDateString = (dateWithoutTimeZone.contains(":") ? dateWithoutTimeZone : dateWithoutYear) + " " + year;
            // The combined parser accepts the weekday with or without a space after its comma;
            // neither formatter has a zone, so the result stays in the JVM default zone.
            DateTimeFormatter newFormatter = new DateTimeFormatterBuilder().append(null, new DateTimeParser[]{DATE_FORMAT_NO_TIMEZONE.getParser(),
                    DATE_FORMAT_NEW_NO_TIMEZONE.getParser()}).toFormatter().withLocale(Locale.US);
            result = newFormatter.parseDateTime(newDateString);
        }
        return result;
    }
}
