/*
 * Checks the PokerStars tournament summary parser on files written to a temporary directory. The
 * detector must accept each file and mark it as a tournament summary before its parser reads every
 * summary in the file. A file with a paid and a freeroll tournament covers buy-in, rake,
 * re-entries, prize pool, place, winnings and each player's result line. Other tests cover
 * summaries skipped with a logged warning, and telling StarsCoin from play money when the buy-in
 * has no currency.
 */
package com.evlador.parser.networks.pokerstars;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentSummary;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokerStarsTournamentSummaryParserTest {

    /** A summary with only what the parser needs: number, game, buy-in and start time vary. */
    private static final String SHORT = """
            PokerStars Tournament #%s, %s
            Buy-In: %s
            2 players
            Tournament started %s
              1: Hero (Canada), 100
              2: bob (France),
            You finished in 1st place.
            """;
    /**
     * Start time in the ET form a summary needs; one test swaps in other text to make the time
     * unreadable.
     */
    private static final String ET = "2025/01/15 14:30:00 ET";

    @TempDir
    Path dir;

    @Test
    void readsEverySummaryOfAFile() throws IOException {
        // Two summaries separated by a blank line: a paid one with re-entries, and a freeroll in
        // which Hero finishes out of the money.
        List<TournamentSummary> summaries = parse("""
                PokerStars Tournament #3800000000, No Limit Hold'em
                Buy-In: $0.98/$0.12 USD
                9 players
                Total Prize Pool: $8.82 USD
                Tournament started 2025/01/15 20:30:00 CET [2025/01/15 14:30:00 ET]
                  1: alice (Germany), $4.41 (50%)
                  2: Hero (Canada), $2.65 (30%)
                  3: bob (France),
                Tournament finished 2025/01/15 21:10:00 CET [2025/01/15 15:10:00 ET]
                You finished in 2nd place and received $2.65.
                You made 2 re-entries.

                PokerStars Tournament #3800000001, No Limit Hold'em
                Buy-In: Freeroll
                6 players
                Total Prize Pool: $5.00 USD
                Tournament started 2025/01/16 20:30:00 CET [2025/01/16 14:30:00 ET]
                  1: carol (Spain), $3.00 (60%)
                  2: alice (Germany), $2.00 (40%)
                  5: Hero (Canada),
                You finished in 5th place.
                """);
        assertEquals(2, summaries.size());
        TournamentSummary paid = summaries.get(0);
        Player hero = new Player(PokerNetwork.POKER_STARS, "Hero");
        assertEquals("3800000000", paid.getTournamentNumber());
        // The $0.98/$0.12 buy-in reads as 98 and 12 in hundredths.
        assertEquals(98, paid.getBuyIn());
        assertEquals(12, paid.getRake());
        // Three entries of $0.98 + $0.12.
        assertEquals(330, paid.getHeroTotalStake());
        assertEquals(9, paid.getPlayerCount());
        // A Total Prize Pool of $8.82 becomes 882.
        assertEquals(882, paid.getPrizePool());
        assertEquals(hero, paid.getHero());
        assertEquals(2, paid.getHeroPosition());
        assertEquals(265, paid.getHeroWinnings());
        // Joda's DateTime equality also compares the zone, so the expected 19:30 UTC moment is
        // moved into the default zone the parser gives.
        assertEquals(new DateTime(2025, 1, 15, 19, 30, DateTimeZone.UTC).withZone(DateTimeZone.getDefault()),
                paid.getStartDate());
        assertEquals("USD", paid.getCurrency());
        assertEquals(GameType.NO_LIMIT_TEXAS_HOLDEM, paid.getGameType());
        // bob's empty prize is read as 0 winnings.
        assertEquals(List.of("1 alice Germany 441", "2 Hero Canada 265", "3 bob France 0"), results(paid));
        assertFalse(paid.isFreeroll() || paid.isPlayMoney() || paid.isFpp());

        TournamentSummary freeroll = summaries.get(1);
        assertEquals("3800000001", freeroll.getTournamentNumber());
        // A freeroll buy-in gives zero buy-in, rake and stake.
        assertEquals(0, freeroll.getBuyIn() + freeroll.getRake() + freeroll.getHeroTotalStake());
        assertEquals(6, freeroll.getPlayerCount());
        assertEquals(500, freeroll.getPrizePool());
        assertEquals(hero, freeroll.getHero());
        assertEquals(5, freeroll.getHeroPosition());
        assertEquals(0, freeroll.getHeroWinnings());
        assertEquals("USD", freeroll.getCurrency());
        assertEquals(List.of("1 carol Spain 300", "2 alice Germany 200", "5 Hero Canada 0"), results(freeroll));
        assertTrue(freeroll.isFreeroll());
        assertFalse(freeroll.isPlayMoney() || freeroll.isFpp());
    }

    @Test
    void skipsAnUnreadableSummaryWithAWarningAndGoesOn() throws IOException {
        List<String> warnings = new ArrayList<>();
        // Keeps each record's raw message so the warnings can be counted without any formatting.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attaching to the package logger catches records from its child loggers; removing the
        // handler in finally stops it collecting after the test.
        Logger logger = Logger.getLogger("com.evlador.parser");
        logger.addHandler(handler);
        List<TournamentSummary> summaries;
        try {
            // Summary 1 is Razz and summary 2 has an unreadable start time, so each should cost
            // one warning while summary 3 still parses.
            summaries = parse(SHORT.formatted("1", "Razz", "$1/$0.10 USD", ET)
                    + SHORT.formatted("2", "No Limit Hold'em", "$1/$0.10 USD", "someday")
                    + SHORT.formatted("3", "No Limit Hold'em", "$1/$0.10 USD", ET));
        } finally {
            logger.removeHandler(handler);
        }
        assertEquals(List.of("3"), summaries.stream().map(TournamentSummary::getTournamentNumber).toList());
        assertEquals(2, warnings.size());
    }

    @Test
    void tellsStarsCoinFromPlayMoney() throws IOException {
        // Without a currency, a StarsCoin buy-in would look like play money.
        List<TournamentSummary> summaries = parse(SHORT.formatted("1", "Pot Limit Omaha", "55 SC", ET)
                + SHORT.formatted("2", "Pot Limit Omaha", "100/10", ET));
        assertEquals(List.of(true, false), summaries.stream().map(TournamentSummary::isFpp).toList());
        assertEquals(List.of(false, true), summaries.stream().map(TournamentSummary::isPlayMoney).toList());
        // A 100/10 buy-in with no currency is kept times 100 like money: 10000 and 1000.
        assertEquals(10000, summaries.get(1).getBuyIn());
        assertEquals(1000, summaries.get(1).getRake());
    }

    /**
     * Writes the text to summaries.txt and requires both the file finder and the summary-file
     * check before parsing.
     */
    private List<TournamentSummary> parse(String text) throws IOException {
        File file = dir.resolve("summaries.txt").toFile();
        Files.writeString(file.toPath(), text);
        PokerStarsFileDetector detector = new PokerStarsFileDetector();
        assertTrue(detector.getFileFinder().match(file, UTF_8));
        assertTrue(detector.isTournamentSummaryFile(file, UTF_8));
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return detector.createTournamentSummaryParser(file, reader).parseSummaries();
        }
    }

    /**
     * One string per result line: position, name, country and winnings in hundredths.
     */
    private static List<String> results(TournamentSummary summary) {
        return summary.getPlayerResults().stream().map(r -> r.getPosition() + " " + r.getPlayer().getName() + " "
                + r.getCountry() + " " + r.getWinnings()).collect(Collectors.toList());
    }
}
