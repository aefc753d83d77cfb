/*
 * Parses hand and audit timestamps, treating unlabelled and (ET)-labelled times as wall-clock time
 * in EST5EDT, whose offset follows the date. parseGameDate chooses a parser from the shape of the
 * text (a trailing (ET), a date in square brackets, a UTC label, or a bare date) and returns the
 * instant in the JVM default zone read at class load. parseAuditDate accepts three other layouts
 * and leaves its result in EST5EDT.
 */
package com.evlador.parser.networks.ggpoker;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GGDateParser {

    private static final DateTimeZone GGPOKER_TIMEZONE = DateTimeZone.forID("EST5EDT");
    private static final DateTimeZone USER_TIMEZONE = DateTimeZone.getDefault();
    private static final DateTimeZone UTC_TIMEZONE = DateTimeZone.forID("UTC");
    private static final DateTimeFormatter ET_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd '-' HH:mm:ss '(ET)'");
    private static final DateTimeFormatter NON_ET_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").withZone(GGPOKER_TIMEZONE);
    private static final DateTimeFormatter UTC_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss 'UTC'").withZone(UTC_TIMEZONE);
    private static final DateTimeFormatter NO_TIMEZONE_FORMAT = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");

    public DateTime parseGameDate(String s) {
        DateTime result;
        if (s.endsWith("(ET)")) {
            result = parseETDate(s);
        } else if (s.contains(" [")) {
            result = parseNONETMiddleDate(s);
        } else {
            // Any exception from the UTC or plain parse, such as IllegalArgumentException for text
            // the formatter rejects, is retried with the zone-less parser; if that also fails, its
            // exception reaches the caller.
            try {
                if (s.contains("UTC")) {
                    result = parseUTCDate(s);
                } else {
                    result = parseNonETDate(s);
                }
            } catch (Exception exception) {
                result = parseNoTimeZoneDate(s);
            }

        }
        return result;
    }

    public DateTime parseAuditDate(String s) {
        // Text shorter than four characters makes substring throw StringIndexOutOfBoundsException;
        // four leading digits select the year-first layout.
        boolean startsByANumber = StringUtils.isNumeric(s.substring(0, 4));
        if (startsByANumber) {
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").withLocale(Locale.US).withZone(GGPOKER_TIMEZONE);
            return dateFormat.parseDateTime(s);
        }
        boolean amPmTimeFormat = s.endsWith(" AM") || s.endsWith(" PM");
        if (amPmTimeFormat) {
            // The US locale makes the AM/PM marker parse as English text whatever the JVM locale
            // is.
            return DateTimeFormat.forPattern("MM/dd/yyyy hh:mm a").withLocale(Locale.US).withZone(GGPOKER_TIMEZONE).parseDateTime(s);
        }
        return DateTimeFormat.forPattern("MM/dd/yyyy HH:mm").withZone(GGPOKER_TIMEZONE).parseDateTime(s);
    }

    private DateTime parseETDate(String s) {
        // ET_FORMAT has no zone, so the fields are first read in the JVM default zone and then
        // re-labelled as EST5EDT wall time by the next line.
        DateTime result = ET_FORMAT.parseDateTime(s);
        result = result.withZoneRetainFields(GGPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }

    private DateTime parseNonETDate(String s) {
        DateTime result = NON_ET_FORMAT.parseDateTime(s);
        result = result.withZoneRetainFields(GGPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }

    private DateTime parseNONETMiddleDate(String s) {
        //The date to parse is the part between the square brackets
        s = s.substring(s.indexOf('[') + 1, s.indexOf(']'));
        return parseNonETDate(s);
    }

    private DateTime parseNoTimeZoneDate(String s) {
        //Have no timezone in date, we consider ggpoker timezone
        DateTime result = NO_TIMEZONE_FORMAT.parseDateTime(s);
        result = result.withZoneRetainFields(GGPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }

    private DateTime parseUTCDate(String s) {
        DateTime result = UTC_FORMAT.parseDateTime(s);
        // Converts the instant, so 2021/01/15 17:00:00 UTC becomes 12:00 in EST5EDT (standard
        // offset in January) before the user-zone conversion.
        result = result.withZone(GGPOKER_TIMEZONE);
        result = result.withZone(USER_TIMEZONE);
        return result;
    }
}
