/*
 * Pulls the fields of one tournament summary block out with regular expressions and builds a
 * PokerCraftSummary from them. Required fields go through extract, which throws ParseException
 * when its pattern finds nothing, while re-entries use extractOptional and may stay null. The
 * prize is settled in steps: chip payouts give "0", a listed amount is captured otherwise, three
 * satellite names get a fixed seat value, and an advance to a later day with no prize falls back
 * to the buy-in total.
 */
package com.evlador.parser.pokercraft;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PokerCraftSummaryReader
{
    /**
     * Optional currency prefix, so captured amounts start at the digits; a symbol not listed here
     * stays in the captured prize pool text.
     */
    private static final String AMOUNT_SYMBOL = "(?:\\$|T\\$|£|¥|฿|₩|₫|€|₱|₹|CA\\$|C\\$|P\\$|HK\\$|JP¥|NT\\$)?";
    /**
     * Used only when the summary also says "You have advanced to Day2".
     */
    private static final Map<String, Double> HARD_CODED_SATELLITE_SEAT_VALUES = createHardCodedSatelliteSeatValues();
    /**
     * Each alternative has its own group, so a match sets only one of groups 1 and 2.
     */
    private static final String RE_ENTRIES = "You (?:made (\\d+) re-entries|have re-entered (\\d+) times)";

    private PokerCraftSummaryReader()
    {
    }

    private static Map<String, Double> createHardCodedSatelliteSeatValues()
    {
        Map<String, Double> values = new HashMap<>();
        values.put("$150 EXPRESS to $10K Bracelet Pass - $1.5M GTD [Stage 1]", 1_200d);
        values.put("$150 EXPRESS to $10K Bracelet Pass - $1M GTD [Stage 1]", 1_200d);
        values.put("$150 EXPRESS to $10K Bracelet Pass - $500K GTD [Stage 1]", 1_200d);
        return values;
    }

    public static PokerCraftSummary read(String summary) throws ParseException
    {
        String tournamentId = extract(summary, "Tournament #(\\d+),", 1);
        // Both patterns are greedy up to the last ", " on the header line: "Tournament #1, Big
        // Game, Hold'em" gives name "Big Game" and game "Hold'em".
        String name = extract(summary, "Tournament #\\d+, (.+), .+", 1);
        String game = extract(summary, "Tournament #\\d+, .+, (.+)", 1).trim();
        String buyIn = extract(summary, "Buy-in: (.+)", 1);
        String players = extract(summary, "(\\d+) Players", 1);
        String prizePool = extract(summary, "Total Prize Pool: " + AMOUNT_SYMBOL + "(.+)", 1);
        String startTime = extract(summary, "Tournament started (\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2})", 1);
        // The amount part can match nothing, so "5th : Hero, " still yields a place; playerName is
        // the text up to the first ", " after the place.
        String place = extract(summary, "(\\d+)(?:th|st|nd|rd) : [^,]+, " + AMOUNT_SYMBOL + "[\\d,]*\\.?\\d{0,2}", 1);
        String playerName = extract(summary, "(\\d+)(?:th|st|nd|rd) : (.+?), " + AMOUNT_SYMBOL + "[\\d,]*\\.?\\d{0,2}", 2);

        String prize;
        Pattern chipsPattern = Pattern.compile(": [^,]+, [\\d,]+ chips");
        Matcher chipsMatcher = chipsPattern.matcher(summary);
        // A "name, N chips" line means the payout is in chips, which counts as no cash prize.
        if (chipsMatcher.find())
        {
            prize = "0";
        }
        else
        {
            // The amount group is optional, so a finishing line without an amount leaves prize
            // null.
            prize = extract(summary, "(\\d+)(?:th|st|nd|rd) : [^,]+, " + AMOUNT_SYMBOL + "([\\d,]+\\.?\\d{0,2})?", 2);
        }

        Double hardCodedSeatValue = HARD_CODED_SATELLITE_SEAT_VALUES.get(name);
        // This runs before the Day fallback below, and "1200.00" is not "0", so the seat value is
        // kept.
        if (hardCodedSeatValue != null && summary.contains("You have advanced to Day2"))
        {
            prize = BigDecimal.valueOf(hardCodedSeatValue).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }

        String reEntries = extractOptional(summary, RE_ENTRIES, 1);

        if (reEntries == null || reEntries.isEmpty())
        {
            reEntries = extractOptional(summary, RE_ENTRIES, 2);
        }

        if (reEntries == null || reEntries.isEmpty())
        {
            String entries = extractOptional(summary, "You made (\\d+)-entries", 1);
            if (entries != null && !entries.isEmpty())
            {
                // The entry count includes the first buy-in, so "You made 3-entries" gives "2".
                reEntries = "" + (Integer.parseInt(entries) - 1);
            }
        }

        // Only null or exactly "0" counts as no prize; the buy-in total then stands in, e.g.
        // "$10+$1" gives "11.0", the double's string form.
        if ((prize == null || prize.equals("0")) && summary.contains("have advanced to Day"))
        {
            prize = "" + PokerCraftSummary.buyInTotal(buyIn);
        }

        return new PokerCraftSummary(summary, tournamentId, name, game, buyIn, players, prizePool, startTime, place, playerName, prize, reEntries);
    }

    private static String extract(String input, String regex, int group) throws ParseException
    {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.find())
        {
            return matcher.group(group);
        }
        // The error offset is always 0; only the pattern in the message tells which field was
        // missing.
        throw new ParseException("Failed to extract property with regex: " + regex, 0);
    }

    private static String extractOptional(String input, String regex, int group)
    {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.find() ? matcher.group(group) : null;
    }
}
