/*
 * Parses game timestamps of the form yyyy/MM/dd HH:mm followed by a short US time-zone
 * abbreviation with Joda-Time, then converts the result to the JVM default zone. The constructor
 * fills a static table that maps each standard and daylight abbreviation to its region zone. The
 * static formatter uses that table to resolve the trailing zone name.
 */
package com.evlador.parser.networks.betrivers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class BetRiversDateParser {

  public BetRiversDateParser() {
    zoneMap.put("EST", DateTimeZone.forID("America/New_York"));
    zoneMap.put("EDT", DateTimeZone.forID("America/New_York"));
    zoneMap.put("CST", DateTimeZone.forID("America/Chicago"));
    zoneMap.put("CDT", DateTimeZone.forID("America/Chicago"));
    zoneMap.put("MST", DateTimeZone.forID("America/Denver"));
    zoneMap.put("MDT", DateTimeZone.forID("America/Denver"));
    zoneMap.put("PST", DateTimeZone.forID("America/Los_Angeles"));
    zoneMap.put("PDT", DateTimeZone.forID("America/Los_Angeles"));
  }

  /**
   * This table is shared by every instance; each constructor call writes the same eight entries
   * again.
   */
  private static final Map<String, DateTimeZone> zoneMap = new ConcurrentHashMap<>();

  /**
   * Date/time formatter for dates with a short literal time zone, e.g.
   * 2007/09/12 09:47 EDT
   */
  private static final DateTimeFormatter WITH_SHORT_TIMEZONE = new DateTimeFormatterBuilder()
      .appendPattern("yyyy/MM/dd HH:mm ")
      .appendTimeZoneShortName(zoneMap)
      .toFormatter();

  /**
   * Accepts the text only if it contains one of the table's abbreviations anywhere; otherwise it
   * throws IllegalArgumentException, as Joda also does when the layout does not match.
   */
  public DateTime parseGameDate(String text) {
    for (String zone : zoneMap.keySet()) {
      if (text.contains(zone)) {
        return parseWithShortTimeZoneDate(text);
      }
    }
    throw new IllegalArgumentException("Could not parse date: " + text);
  }

  private DateTime parseWithShortTimeZoneDate(String text) {
    DateTime dateTime = WITH_SHORT_TIMEZONE.parseDateTime(text);
    // withZone keeps the instant and only changes the zone, so 09:47 EDT becomes 13:47 on a JVM
    // whose default zone is UTC.
    return dateTime.withZone(DateTimeZone.getDefault());
  }

}
