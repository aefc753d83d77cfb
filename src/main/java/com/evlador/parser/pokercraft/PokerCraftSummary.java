/*
 * Holds the raw text fields of one tournament summary and turns them into numbers on demand. Each
 * derived instance method hands its stored field to the public static parser of the same name, so
 * callers can also parse strings that never became a summary. Buy-in parsing rests on numbersIn,
 * which keeps only digits, dots and plus signs and splits on '+', so "$10+$1" becomes the parts 10
 * and 1. Several parsers map missing or malformed text to a sentinel (0, -1 or null), and each
 * chooses its own.
 */
package com.evlador.parser.pokercraft;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PokerCraftSummary
{
    /**
     * The full summary block this object was read from; toString leaves it out.
     */
    private final String source;
    private final String tournamentId;
    private final String name;
    private final String game;
    private final String buyIn;
    private final String players;
    private final String prizePool;
    private final String startTime;
    private final String place;
    private final String playerName;
    private final String prize;
    private final String reEntries;

    /**
     * Package-private: PokerCraftSummaryReader.read builds these with each field as captured, so
     * prize and reEntries may be null.
     */
    PokerCraftSummary(String source, String tournamentId, String name, String game, String buyIn, String players, String prizePool, String startTime, String place, String playerName, String prize, String reEntries)
    {
        this.source = source;
        this.tournamentId = tournamentId;
        this.name = name;
        this.game = game;
        this.buyIn = buyIn;
        this.players = players;
        this.prizePool = prizePool;
        this.startTime = startTime;
        this.place = place;
        this.playerName = playerName;
        this.prize = prize;
        this.reEntries = reEntries;
    }

    public String source()
    {
        return this.source;
    }

    public String tournamentId()
    {
        return tournamentId;
    }

    /**
     * When built by PokerCraftSummaryReader the id is a run of digits, so this throws
     * NumberFormatException only for a value beyond the long range.
     */
    public long tournamentIdAsLong()
    {
        return Long.parseLong(tournamentId);
    }

    public String name()
    {
        return name;
    }

    public String game()
    {
        return game;
    }

    public String buyIn()
    {
        return buyIn;
    }

    public String players()
    {
        return players;
    }

    public String prizePool()
    {
        return prizePool;
    }

    public String startTime()
    {
        return startTime;
    }

    public String place()
    {
        return place;
    }

    public String playerName()
    {
        return playerName;
    }

    public String prize()
    {
        return prize;
    }

    public String reEntries()
    {
        return reEntries;
    }

    public double buyInTotal()
    {
        return buyInTotal(buyIn);
    }

    public double stake()
    {
        return stake(buyIn);
    }

    public double rake()
    {
        return rake(buyIn);
    }

    public Double bountyStake()
    {
        return bountyStake(buyIn);
    }

    public String currencySymbol()
    {
        return currencySymbol(buyIn);
    }

    public int playerCount()
    {
        return playerCount(players);
    }

    public double prizeAmount()
    {
        return prizeAmount(prize);
    }

    public Double prizePoolAmount()
    {
        return prizePoolAmount(prizePool);
    }

    public int placeNumber()
    {
        return placeNumber(place);
    }

    public int reEntryCount()
    {
        return reEntryCount(reEntries);
    }

    public Long startTimeEpochSeconds(int timezoneOffsetMinutes, boolean noTimeZoneAdjustment)
    {
        return startTimeEpochSeconds(startTime, timezoneOffsetMinutes, noTimeZoneAdjustment);
    }

    public static double buyInTotal(String buyIn)
    {
        // Commas and symbols are dropped before the split, e.g. "$1,000+$50" gives the parts
        // "1000" and "50" and a total of 1050.00.
        String[] numbers = numbersIn(buyIn);
        BigDecimal sum = BigDecimal.ZERO;
        // Sum every '+'-separated numeric token.
        for (String number : numbers)
        {
            try
            {
                sum = sum.add(new BigDecimal(number));
            }
            catch (NumberFormatException ignored)
            {
                // Skip tokens that are not numbers, such as empty ones
            }
        }
        // Rounding the exact BigDecimal sum to cents before converting keeps "$5+$0.50+$5" at
        // exactly 10.50.
        return sum.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double stake(String buyIn)
    {
        // Unlike buyInTotal, valuesIn does not skip bad tokens, so an empty part throws
        // NumberFormatException here.
        double[] values = valuesIn(buyIn);
        if (values.length >= 3)
        {
            // With three or more parts, the first and the last make up the stake.
            return Math.round((values[0] + values[values.length - 1]) * 100d) / 100d;
        }
        // One or two parts give the first part as the stake, e.g. "$10+$1" gives 10.
        return values.length > 0 ? values[0] : 0d;
    }

    public static double rake(String buyIn)
    {
        double[] values = valuesIn(buyIn);
        // Two parts read as stake plus fee, so the fee is the rake: "$10+$1" gives 1.
        if (values.length == 2)
        {
            return values[1];
        }
        if (values.length == 1)
        {
            return 0;
        }
        // For three or more parts, a part within 20% of the stake (first plus last part) yields
        // that part minus the stake, rounded to cents.
        double stake = stake(buyIn);
        for (double value : values)
        {
            if (Math.abs(value - stake) / stake < 0.2)
            {
                return Math.round((value - stake) * 100) / 100d;
            }
        }
        // With no part that close, the second part is the rake: "$5+$0.50+$5" has stake 10, and 5,
        // 0.5 and 5 all differ from it by 50% or more, so the result is 0.5.
        return values[1];
    }

    public static Double bountyStake(String buyIn)
    {
        String[] numbers = numbersIn(buyIn);
        // Only a buy-in with exactly three parts has a bounty, the third: "$5+$0.50+$5" gives 5.0;
        // any other count gives null.
        return numbers.length == 3 ? Double.parseDouble(numbers[2]) : null;
    }

    public static String currencySymbol(String buyIn)
    {
        if (buyIn == null) return null;
        String trimmedBuyIn = buyIn.trim();
        if (trimmedBuyIn.isEmpty()) return null;

        String currencySymbol = null;

        // Check if the first character is a digit
        if (Character.isDigit(trimmedBuyIn.charAt(0)))
        {
            // First character is a digit, look for char just after the last digit
            int lastDigitIndex = -1;
            for (int i = 0; i < trimmedBuyIn.length(); i++)
            {
                if (Character.isDigit(trimmedBuyIn.charAt(i)))
                {
                    lastDigitIndex = i;
                }
            }

            // The text after the last digit is the symbol, so "10+1 €" yields "€", while "10+1"
            // yields null because nothing follows.
            if (lastDigitIndex >= 0 && lastDigitIndex < trimmedBuyIn.length() - 1)
            {
                currencySymbol = trimmedBuyIn.substring(lastDigitIndex + 1).trim();
            }
        }
        else
        {
            // Look for all non-digit characters at start
            // Use regex to find non-digit sequence at the beginning
            Pattern nonDigitPattern = Pattern.compile("^([^0-9]+)");
            // The leading run of non-digits, trimmed, is the symbol: "$10+$1" yields "$".
            Matcher matcher = nonDigitPattern.matcher(trimmedBuyIn);

            if (matcher.find())
            {
                currencySymbol = matcher.group(1).trim();
            }
        }

        if (currencySymbol == null || currencySymbol.isEmpty())
        {
            return null;
        }

        // "CA$" is the only symbol mapped to a code; every other symbol comes back as found.
        if ("CA$".equals(currencySymbol))
        {
            return "CAD";
        }

        return currencySymbol;
    }

    public static int playerCount(String players)
    {
        try
        {
            // Commas count as thousands separators, so "1,234" gives 1234; text that still fails
            // to parse gives -1.
            return Integer.parseInt(players.replace(",", ""));
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    public static double prizeAmount(String prize)
    {
        if (prize == null || prize.isEmpty()) return 0;
        try
        {
            // Everything but digits and dots is removed, so "$1,234.56" gives 1234.56; text with
            // no digits leaves an empty string, which fails to parse and gives 0.
            return Double.parseDouble(prize.replaceAll("[^\\d.]", ""));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public static Double prizePoolAmount(String prizePool)
    {
        // Null or empty text counts as a pool of 0, but text that fails to parse gives null,
        // unlike prizeAmount, which gives 0 for both.
        if (prizePool == null || prizePool.isEmpty()) return 0d;
        try
        {
            return Double.parseDouble(prizePool.replaceAll("[^\\d.]", ""));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static int placeNumber(String place)
    {
        if (place == null || place.isEmpty()) return -1;

        // All digits in the text are joined, so "3rd" gives 3; text with no digits gives -1.
        StringBuilder digits = new StringBuilder();
        for (char c : place.toCharArray())
        {
            if (Character.isDigit(c))
            {
                digits.append(c);
            }
        }

        if (digits.length() == 0) return -1;
        return Integer.parseInt(digits.toString());
    }

    public static int reEntryCount(String reEntries)
    {
        // Null, empty or unparsable text all mean no re-entries, so each gives 0.
        if (reEntries == null || reEntries.isEmpty()) return 0;

        try
        {
            return Integer.parseInt(reEntries.replace(",", ""));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public static Long startTimeEpochSeconds(String startTime, int timezoneOffsetMinutes, boolean noTimeZoneAdjustment)
    {
        // The yearless form is tried first; the first pattern that parses the start of the text
        // wins, and null comes back if neither does.
        String[] patterns = {"MMM dd, HH:mm", "yyyy/MM/dd HH:mm:ss"};
        Date date = null;
        boolean adjustYear = false;

        for (String pattern : patterns)
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
                // Times are read as UTC unless noTimeZoneAdjustment is set, in which case the
                // formatter keeps the JVM default zone.
                if (!noTimeZoneAdjustment)
                {
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                date = dateFormat.parse(startTime);
                if (pattern.equals("MMM dd, HH:mm"))
                {
                    adjustYear = true;
                }
                break;
            }
            catch (ParseException e)
            {
                // try next
            }
        }

        if (date == null)
        {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The offset is added in minutes, so a time read as 12:00 with an offset of 60 becomes
        // 13:00 before conversion.
        calendar.add(Calendar.MINUTE, timezoneOffsetMinutes);

        // The yearless form parses into 1970, so the current year is set instead, and a result
        // later than now moves back a year: "Dec 31, 23:00" read in early January lands in the
        // previous year.
        if (adjustYear)
        {
            Calendar now = Calendar.getInstance();
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));

            if (calendar.getTime().after(now.getTime()))
            {
                calendar.add(Calendar.YEAR, -1);
            }
        }

        // Milliseconds are truncated to whole seconds.
        return calendar.getTimeInMillis() / 1000;
    }

    private static String[] numbersIn(String buyIn)
    {
        // "€10+€1" becomes "10+1" and then the parts "10" and "1"; a buy-in with no '+' gives a
        // single part.
        return buyIn.replaceAll("[^0-9+\\.]", "").split("\\+");
    }

    private static double[] valuesIn(String buyIn)
    {
        String[] numbers = numbersIn(buyIn);
        double[] values = new double[numbers.length];
        for (int i = 0; i < numbers.length; i++)
        {
            values[i] = Double.parseDouble(numbers[i]);
        }
        return values;
    }

    @Override
    public String toString()
    {
        return "PokerCraftSummary{" +
                "tournamentId=" + tournamentId +
                ", name=" + name +
                ", game=" + game +
                ", buyIn=" + buyIn +
                ", players=" + players +
                ", prizePool=" + prizePool +
                ", startTime=" + startTime +
                ", place=" + place +
                ", playerName=" + playerName +
                ", prize=" + prize +
                ", reEntries=" + reEntries +
                '}';
    }

}
