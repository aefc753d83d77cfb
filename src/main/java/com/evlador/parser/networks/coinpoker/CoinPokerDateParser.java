/*
 * Turns a hand-history timestamp into a DateTime in the JVM default zone. parseGameDate picks one
 * of four private parsers by the first zone label it finds: GMT, then UTC, then CET, else none.
 * Each parser reads the fields with a formatter bound to a zone, then expresses the instant in the
 * user zone, so unlabelled times count as zero-offset time.
 */
package com.evlador.parser.networks.coinpoker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CoinPokerDateParser {

    private static final DateTimeZone COINPOKER_TIMEZONE = DateTimeZone.forID("GMT");
    /**
     * Read once when the class loads, so a later change of the JVM default zone does not affect
     * results.
     */
    private static final DateTimeZone USER_TIMEZONE = DateTimeZone.getDefault();
    private static final DateTimeZone UTC_TIMEZONE = DateTimeZone.forID("UTC");
    private static final DateTimeZone CET_TIMEZONE = DateTimeZone.forID("CET");
    private static final DateTimeFormatter GMT_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss 'GMT'").withZone(COINPOKER_TIMEZONE);
    private static final DateTimeFormatter UTC_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss 'UTC'").withZone(UTC_TIMEZONE);
    private static final DateTimeFormatter CET_TIMEZONE_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss 'CET'").withZone(CET_TIMEZONE);
    private static final DateTimeFormatter NO_TIMEZONE_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").withZone(UTC_TIMEZONE);


    public DateTime parseGameDate(String s) {
        DateTime result;
        // The label is matched anywhere in the text, but the chosen formatter expects it as the
        // final token in exactly this layout and throws IllegalArgumentException otherwise.
        if (s.contains("GMT")) {
            result = parseBasicDate(s);
        } else if (s.contains("UTC")) {
            result = parseUTCDate(s);
        } else if (s.contains("CET")) {
            result = parseCETDate(s);
        } else {
            result = parseNoTimeZoneDate(s);
        }
        return result;
    }

    private DateTime parseBasicDate(String s) {
        DateTime result = GMT_FORMAT.parseDateTime(s);
        result = result.withZoneRetainFields(COINPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }

    private DateTime parseUTCDate(String s) {
        DateTime result = UTC_FORMAT.parseDateTime(s);
        // Re-labelling UTC fields as GMT keeps the instant, since both zones have zero offset.
        result = result.withZoneRetainFields(COINPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }

    private DateTime parseCETDate(String s) {
        DateTime result = CET_TIMEZONE_FORMAT.parseDateTime(s);
        // Unlike the other branches this converts the instant rather than keeping the fields:
        // 2020/01/15 12:00:00 CET becomes 11:00 GMT before the user-zone conversion.
        result = result.withZone(COINPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }

    private DateTime parseNoTimeZoneDate(String s) {
        //Have no timezone in date, we consider coinpoker timezone
        DateTime result = NO_TIMEZONE_FORMAT.parseDateTime(s);
        result = result.withZoneRetainFields(COINPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }
}
