/*
 * Splits a stream of PokerStars-family tournament summaries into blocks, each starting at a header
 * line, and turns each block into a TournamentSummary. summaryDeclaration gathers one block
 * through readLine, which counts lines, and passes its text to toTournamentSummary. That method
 * pulls the fields out with multiline patterns through find and amount. A block ends only when the
 * next header is read, so that header is kept in nextHeader and the following call starts from it.
 * A block whose fields cannot be read is logged, and the loop moves on to the next block.
 */
package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.HandCurrency;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentPlayerResult;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.networks.betrivers.BetRiversUtils;
import com.evlador.parser.networks.ggpoker.GGTournamentSummaryParser;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import com.evlador.parser.util.CustomNumberParser;
import com.evlador.parser.util.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads PokerStars-family tournament summaries, one per call, each from its "... Tournament #"
 * line to the next. A summary that cannot be read is skipped with a warning.
 */
public class PokerStarsTournamentSummaryParser extends TournamentSummaryParser {

    private static final PokerNetwork NETWORK = PokerNetwork.POKER_STARS;

    /**
     * HEADER is searched anywhere in the block, so group 1 is the digits after the first
     * "Tournament #" and group 2 is the rest of that line only.
     */
    private static final Pattern HEADER = Pattern.compile("Tournament #(\\d+), (.+)");
    private static final Pattern BUY_IN = Pattern.compile("^Buy-In: (.+)$", Pattern.MULTILINE);
    private static final Pattern PLAYERS = Pattern.compile("^([\\d,]+) players", Pattern.MULTILINE);
    private static final Pattern PRIZE_POOL = Pattern.compile("^Total Prize Pool: (.+)$", Pattern.MULTILINE);
    private static final Pattern STARTED = Pattern.compile("^Tournament started (.+)$", Pattern.MULTILINE);
    /**
     * "  1: alice (Germany), $4.41 (50%)" or "  3: bob (France),": the name runs to the last
     * "(country)," so that a name may itself hold brackets.
     */
    private static final Pattern FINISHER = Pattern.compile("^\\s*(\\d+): (.+) \\(([^()]*)\\),(.*)$", Pattern.MULTILINE);
    private static final Pattern HERO_PLACE = Pattern.compile("^You finished in (\\d+)", Pattern.MULTILINE);
    private static final Pattern RE_ENTRIES = Pattern.compile("^You made (\\d+) re-entr", Pattern.MULTILINE);
    /**
     * Matches one number whose thousands may carry commas and which may have a fraction, so
     * "1,234.56" is taken whole; currency symbols and signs are left out.
     */
    private static final Pattern AMOUNT = Pattern.compile("\\d[\\d,]*(?:\\.\\d+)?");

    /**
     * Lookup is by exact key after trimming, so "Limit Hold'em" never catches "No Limit Hold'em",
     * and any other text after the comma gets the block skipped.
     */
    private static final Map<String, GameType> GAME_TYPES = Map.of(
            "No Limit Hold'em", GameType.NO_LIMIT_TEXAS_HOLDEM,
            "Pot Limit Hold'em", GameType.POT_LIMIT_HOLDEM,
            "Limit Hold'em", GameType.LIMIT_TEXAS_HOLDEM,
            "Pot Limit Omaha", GameType.POT_LIMIT_OMAHA,
            "No Limit Omaha", GameType.NO_LIMIT_OMAHA);

    private final PokerStarsDateParser dateParser = new PokerStarsDateParser();
    private final BufferedReader reader;
    /**
     * The header line of the next summary, read while finding where the previous one ends.
     */
    private String nextHeader;

    public PokerStarsTournamentSummaryParser(Reader reader, File file) {
        super(file);
        this.reader = new BufferedReader(reader);
    }

    @Override
    protected TournamentSummary summaryDeclaration() {
        // Each pass handles one block; a block that fails parsing falls through the catch, and the
        // next pass starts from nextHeader.
        while (true) {
            String line = nextHeader;
            // Lines before a header are dropped; reaching end of input here means no summary is
            // left, so null is returned.
            while (line == null || !isHeader(line)) {
                line = readLine();
                if (line == null) {
                    return null;
                }
            }
            final String headerLine = line;
            StringBuilder text = new StringBuilder(line);
            // The loop stops at the next header or at end of input; in the second case nextHeader
            // becomes null and a later call reads null and returns null.
            while ((line = readLine()) != null && !isHeader(line)) {
                text.append(SystemUtils.LINE_SEPARATOR).append(line);
            }
            nextHeader = line;
            // Only parsing is inside the try; readLine runs before it, so an IOException wrapped
            // in ParserException leaves the method instead of skipping the block.
            try {
                return toTournamentSummary(text.toString());
            } catch (ParserException | IllegalArgumentException e) {
                // IllegalArgumentException also covers unreadable numbers and dates.
                Log.warning("Skipping PokerStars tournament summary in " + getFile() + " (" + headerLine + "): "
                        + e.getMessage());
            }
        }
    }

    private TournamentSummary toTournamentSummary(final String text) {
        Matcher header = HEADER.matcher(text);
        if (!header.find()) {
            throw new ParserException("no game after the tournament number");
        }
        String game = header.group(2).trim();
        GameType gameType = GAME_TYPES.get(game);
        if (gameType == null) {
            throw new ParserException("unsupported game " + game);
        }
        String buyInText = find(BUY_IN, text);
        // "$0.98/$0.12 USD" is buy-in and rake; a single part ("Freeroll", "27 FPP") has no rake.
        String[] parts = buyInText.split("/");
        // For "$0.98/$0.12 USD" the rake is 12 and buyIn is 98. With "$10/$1/$1 USD" every part
        // but the last adds into buyIn (1100) and only the last is rake (100). With one part the
        // loop still runs once, so "27 FPP" gives buyIn 2700 and rake 0.
        long rake = parts.length > 1 ? amount(parts[parts.length - 1]) : 0L;
        long buyIn = 0L;
        for (int i = 0; i < Math.max(1, parts.length - 1); i++) {
            buyIn += amount(parts[i]);
        }
        // With "You made 2 re-entries", buyIn 98 and rake 12, the stake is 110 × 3 = 330; without
        // that line the multiplier is 1.
        Matcher reEntries = RE_ENTRIES.matcher(text);
        // As for GGPoker, the hero pays buy-in plus rake once per entry.
        long heroTotalStake = (buyIn + rake) * (1 + (reEntries.find() ? Integer.parseInt(reEntries.group(1)) : 0));

        Matcher prizePoolLine = PRIZE_POOL.matcher(text);
        // A missing prize-pool line gives "", which adds nothing to the currency text and makes
        // the final prize pool 0.
        String prizePoolText = prizePoolLine.find() ? prizePoolLine.group(1) : "";
        String currency = HandCurrency.of(NETWORK, buyInText + " " + prizePoolText, false, false);

        List<TournamentPlayerResult> playerResults = new ArrayList<>();
        TournamentPlayerResult heroResult = null;
        // The hero's place line is required; without it find throws and the block is skipped.
        int heroPlace = Integer.parseInt(find(HERO_PLACE, text));
        Matcher finisher = FINISHER.matcher(text);
        while (finisher.find()) {
            // "$4.41 (50%)" won $4.41; an empty rest won nothing.
            TournamentPlayerResult result = new TournamentPlayerResult(new Player(NETWORK, finisher.group(2)),
                    Integer.parseInt(finisher.group(1)), amount(finisher.group(4)), finisher.group(3));
            playerResults.add(result);
            // If several finisher lines share the hero's place, the last one read becomes
            // heroResult; every finisher still goes into playerResults in text order.
            if (result.getPosition() == heroPlace) {
                heroResult = result;
            }
        }
        if (heroResult == null) {
            throw new ParserException("no finisher in place " + heroPlace);
        }
        // FPP and StarsCoin buy-ins are never counted as play money, even if the play-money check
        // would match.
        boolean fpp = BetRiversUtils.isFPP(buyInText) || BetRiversUtils.isStarsCoin(buyInText);
        boolean playMoney = !fpp && BetRiversUtils.isPlayMoneyTournament(buyInText);

        return new TournamentSummary(
                header.group(1),
                buyIn,
                rake,
                heroTotalStake,
                Integer.parseInt(find(PLAYERS, text).replace(",", "")),
                heroPlace,
                heroResult.getWinnings(),
                0L,
                heroResult.getPlayer(),
                dateParser.parseGameDate(find(STARTED, text)),
                currency == null ? GGTournamentSummaryParser.UNKNOWN_CURRENCY : currency,
                NETWORK,
                gameType,
                " " + game,
                playMoney,
                buyInText.contains("Freeroll"),
                fpp,
                text,
                playerResults,
                amount(prizePoolText));
    }

    /**
     * The detector's prefixes, not HEADER, decide where one block ends and the next begins.
     */
    private boolean isHeader(String line) {
        return PokerStarsFileDetector.TOURNAMENT_SUMMARY_STARTS.stream().anyMatch(line::startsWith);
    }

    /**
     * Returns group 1 of the first match in the whole block; a missing line throws
     * ParserException, which summaryDeclaration turns into a skipped block.
     */
    private static String find(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            throw new ParserException("no line matching " + pattern);
        }
        return matcher.group(1);
    }

    /**
     * The first number of the text in hundredths ("$8.82 USD" gives 882), or 0 when it has none
     * ("Freeroll").
     */
    private static long amount(String text) {
        // Only the first number counts, so " $4.41 (50%)" gives 441 and the 50 is ignored.
        Matcher matcher = AMOUNT.matcher(text);
        return matcher.find() ? CustomNumberParser.parse(matcher.group()) : 0L;
    }

    private String readLine() {
        try {
            String line = reader.readLine();
            if (line != null) {
                // Only real lines advance the inherited line counter, so reaching end of input
                // leaves it unchanged.
                incrementLineNumber();
            }
            return line;
        } catch (IOException e) {
            throw new ParserException(e);
        }
    }
}
