/*
 * Runs the PokerStars-family hand parser end to end, on the example file and on hands built as
 * text. Each file must first be accepted by the detector's file finder, then it is parsed into
 * Hand objects, and TakeCalculator gives each player's net result. assertBalanced ties parser and
 * calculator together: the rake plus every player's take must sum to zero. walk builds small hands
 * from a header, a table line and a dealt line. These are written to a temporary file so they
 * follow the same path as the example. Later tests cover header variants, a hand run twice split
 * into two hands, and hands skipped with logged warnings.
 */
package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.TakeCalculator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PokerStars-family hands read as a program reads them: detector, createFileParser, parseHands,
 * then the calculators. The five kinds of hand are those of examples/pokerstars-hands.txt.
 */
class PokerStarsHandParserTest {

    private static final Path EXAMPLE = Path.of("examples", "pokerstars-hands.txt");
    /**
     * Zone of the bracketed ET times, used to build expected start times.
     */
    private static final DateTimeZone ET = DateTimeZone.forID("America/New_York");
    /**
     * Header tail giving a CET time and the same moment in ET in brackets.
     */
    private static final String DATE = " - 2025/01/15 20:30:00 CET [2025/01/15 14:30:00 ET]";
    private static final String TABLE = "Table 'Ariel' 6-max Seat #1 is the button";
    /**
     * Passing an empty string instead leaves a hand in which no cards are dealt to the hero.
     */
    private static final String DEALT = "Dealt to Hero [Ah Kd]";

    /**
     * JUnit makes a fresh directory for each test, so parse(String) writes each test's own file.
     */
    @TempDir
    Path dir;

    /**
     * Follows a program's order: the file finder must match the file before createFileParser reads
     * it, and the reader is closed once parseHands returns.
     */
    private static List<Hand> parse(Path file) throws IOException {
        PokerStarsFileDetector detector = new PokerStarsFileDetector();
        assertTrue(detector.getFileFinder().match(file.toFile(), UTF_8));
        try (Reader reader = Files.newBufferedReader(file)) {
            return detector.createFileParser(reader, file.toFile()).parseHands();
        }
    }

    /**
     * Files.writeString returns the path it wrote, so the file is written and parsed in one step;
     * a second call in the same test overwrites hands.txt.
     */
    private List<Hand> parse(String text) throws IOException {
        return parse(Files.writeString(dir.resolve("hands.txt"), text));
    }

    /**
     * The player's net result for the hand: positive when collections exceed what was put in, as
     * with Hero's +100 below.
     */
    private static long take(Hand hand, String name) {
        return new TakeCalculator(hand, new Player(PokerNetwork.POKER_STARS, name)).getTakeForPlayer();
    }

    /**
     * What the players put in is what the results and the rake take out.
     */
    private static void assertBalanced(Hand hand) {
        // The sum starts at the rake, so zero means the takes add up to minus the rake. In the
        // Omaha hand the takes are 10 + 10 − 30 = −10, and pots of 90 + 120 = 210 against 200
        // collected leave a rake of 10.
        long sum = hand.getRake();
        for (Player player : hand.getPlayers()) {
            sum += take(hand, player.getName());
        }
        assertEquals(0, sum, hand + " takes + rake");
    }

    /**
     * A hand that bob folds to the hero's big blind, under the header and table line given.
     */
    private static String walk(String header, String table, String dealt) {
        // The text block starts with an empty line, so the table line ends in a newline, and it
        // ends with a blank line that keeps hands apart. Traced: Hero puts in 20, gets 10 back and
        // collects 20, so Hero's take is +10 and bob's −10, with rake 0.
        return header + "\n" + table + """

                Seat 1: bob (1,000 in chips)
                Seat 2: Hero (1,000 in chips)
                bob: posts small blind 10
                Hero: posts big blind 20
                *** HOLE CARDS ***
                %s
                bob: folds
                Uncalled bet (10) returned to Hero
                Hero collected 20 from pot
                *** SUMMARY ***
                Total pot 20 | Rake 0

                """.formatted(dealt);
    }

    @Test
    void ringHand() throws IOException {
        // First of the five example hands; the others are taken by index below.
        Hand hand = parse(EXAMPLE).get(0);
        assertEquals(254300000001L, hand.getHandNumber());
        assertTrue(new DateTime(2025, 1, 15, 14, 30, ET).isEqual(hand.getStartTime()));
        // Money is kept in hundredths: blinds of 5 and 10 are $0.05 and $0.10.
        assertEquals(List.of(GameType.NO_LIMIT_TEXAS_HOLDEM, 5L, 10L, 6),
                List.of(hand.getGameType(), hand.getTableDeclaration().getSmallBlind(), hand.getBigBlindAmount(),
                        hand.getTableDeclaration().getTableSize().maxPlayers()));
        assertEquals("Aludra II", hand.getTableName());
        assertEquals("USD", hand.getCurrency());
        assertFalse(hand.isFastFold() || hand.isTournament() || hand.isPlayMoney());
        // Button seat 3; dan sits out and gets no position.
        List<String> positions = new ArrayList<>();
        for (SeatPlayer seat : hand.getSeatPlayer()) {
            // Each entry is name=position, with out added for a player sitting out.
            positions.add(seat.getPlayer() + "=" + seat.getPosition() + (seat.isSittingOut() ? " out" : ""));
        }
        // carol also gets BB, from the big blind she posts.
        assertEquals(List.of("alice=SB", "bob=BB", "Hero=BTN", "carol=BB", "dan=null out"), positions);
        // carol's "small & big blinds $0.15": 5 dead, 10 live.
        PlayerAction dead = hand.getBlindsAndAntes().get(2);
        assertTrue(dead.isDeadMoney());
        assertEquals("[alice POSTS_SMALL_BLIND 5, bob POSTS_BIG_BLIND 10, carol POSTS_ANTE 5, carol POSTS_BIG_BLIND 10]",
                hand.getBlindsAndAntes().toString());
        assertEquals("[Ah, Kd]", Arrays.toString(hand.getHeroHoleCards()));
        assertEquals("[2c, 7d, Jh, Ks, 3d]", Arrays.toString(hand.getBoard()));
        // The cards map is keyed by a Player made from network and name.
        assertEquals("[Qc, Qs]", hand.getCardsMap().get(new Player(PokerNetwork.POKER_STARS, "carol")).toString());
        assertEquals(List.of(180L), hand.getPots());
        // The single pot of 180 includes the rake of 10, which is why Hero collects 170.
        assertEquals(List.of(180L, 10L), List.of(hand.getTotalPotIncludingRake(), hand.getRake()));
        assertEquals("[Hero collected 170 from pot]", hand.getResultDeclarations().toString());
        // Hero puts in 30 + 40 and wins 170: +100. carol: 5 dead + 10 + 20 + 40 = 75.
        assertEquals(List.of(100L, -75L), List.of(take(hand, "Hero"), take(hand, "carol")));
        assertBalanced(hand);
        // The stored text begins at this hand's header and stops before the next hand.
        assertTrue(hand.getHandHistoryText().startsWith("PokerStars Hand #254300000001:"));
        assertFalse(hand.getHandHistoryText().contains("#254300000002"));
    }

    @Test
    void zoomHand() throws IOException {
        // The second example hand is a Zoom hand, reported as fast fold.
        Hand hand = parse(EXAMPLE).get(1);
        assertTrue(hand.isFastFold());
        // No currency code in the stakes: the dollar sign tells it.
        assertEquals("USD", hand.getCurrency());
        // Hero: 5 + 20 preflop, raises to 100 on the flop, bets 150 that comes back: 125 in, 248 won.
        assertEquals(123, take(hand, "Hero"));
        assertBalanced(hand);
    }

    @Test
    void tournamentHandWithAntesAndBounty() throws IOException {
        Hand hand = parse(EXAMPLE).get(2);
        assertEquals("3800000000", hand.getTournament().getTournamentNumber());
        assertEquals("$0.50+$0.48+$0.12 USD Hold'em No Limit", hand.getTournament().getDescription());
        // The table name joins tournament number and table number with a hyphen.
        assertEquals("3800000000-12", hand.getTableName());
        assertEquals(List.of(2500L, 5000L, 500L), List.of(hand.getTableDeclaration().getSmallBlind(),
                hand.getBigBlindAmount(), hand.getTableDeclaration().getAnte()));
        assertFalse(hand.isPlayMoney());
        // Tournament chips carry no currency, so it is null, while the hand is still not play
        // money.
        assertNull(hand.getCurrency());
        assertEquals(List.of("Hero", "gina", 25L), List.of(hand.getBounties().get(0).getWinner().getName(),
                hand.getBounties().get(0).getEliminated().getName(), hand.getBounties().get(0).getAmount()));
        // Hero: ante 5 + 1,475 called, wins 2,965: +1,485 chips.
        assertEquals(148500, take(hand, "Hero"));
        assertBalanced(hand);
    }

    @Test
    void omahaHiLoSplitsMainAndSidePot() throws IOException {
        Hand hand = parse(EXAMPLE).get(3);
        assertEquals(GameType.HI_LO_LIMIT_OMAHA, hand.getGameType());
        assertEquals(4, hand.getHeroHoleCards().length);
        // Main pot 3 x 30, side pot 2 x 60.
        assertEquals(List.of(90L, 120L), hand.getPots());
        // Each pot is split between Hero and alice, side pot first; 57 + 43 makes each player's
        // 100.
        assertEquals("[Hero collected 57 from side pot, alice collected 57 from side pot, "
                + "Hero collected 43 from main pot, alice collected 43 from main pot]", hand.getResultDeclarations().toString());
        // Hero and alice each put in 90 and win 100; bob's 30 is lost.
        assertEquals(List.of(10L, 10L, -30L), List.of(take(hand, "Hero"), take(hand, "alice"), take(hand, "bob")));
        assertBalanced(hand);
    }

    @Test
    void sidePotHand() throws IOException {
        Hand hand = parse(EXAMPLE).get(4);
        assertEquals(List.of(600L, 600L), hand.getPots());
        // bob is all-in for 200 and wins the main pot: +370; kate puts in 500 and loses it.
        assertEquals(List.of(70L, 370L, -500L), List.of(take(hand, "Hero"), take(hand, "bob"), take(hand, "kate")));
        assertBalanced(hand);
    }

    @Test
    void headersOfEveryKind() throws IOException {
        // Seven walk hands are concatenated into one file, one per header form. They are a home
        // game, play money, a Sisal limit game with only a CET time, freeroll, FPP and buy-in
        // tournaments, and Courchevel Hi/Lo.
        List<Hand> hands = parse(walk("PokerStars Home Game Hand #3: {Friday Club} Hold'em No Limit ($0.05/$0.10 USD)" + DATE, TABLE, DEALT)
                + walk("PokerStars Hand #4:  Hold'em No Limit (10/20)" + DATE, "Table 'Ariel' 9-max (Play Money) Seat #1 is the button", DEALT)
                + walk("Sisal Hand #5: Hold'em Limit (€0.10/€0.20 EUR) - 2025/01/15 20:30:00 CET", TABLE, DEALT)
                + walk("PokerStars Hand #6: Tournament #11, Freeroll  Hold'em No Limit - Level I (10/20)" + DATE, "Table '11 1' 9-max Seat #1 is the button", DEALT)
                + walk("PokerStars Hand #7: Tournament #12, 7 FPP Hold'em No Limit - Level I (10/20)" + DATE, "Table '12 1' 9-max Seat #1 is the button", DEALT)
                + walk("PokerStars Hand #8: Tournament #13, 100+10 Hold'em No Limit - Level I (10/20)" + DATE, "Table '13 1' 9-max Seat #1 is the button", DEALT)
                + walk("Betfair Hand #9:  Courchevel Hi/Lo Pot Limit ($0.05/$0.10 USD)" + DATE, TABLE, "Dealt to Hero [Ah 2h 3d 4s 5c]"));
        assertEquals(7, hands.size());
        assertEquals(Boolean.TRUE, hands.get(0).getProperties().get(GameProperties.Key.HOME_GAME));
        // The play money table still has blinds of 10/20, kept times 100 as 2000.
        assertEquals(List.of(true, 2000L), List.of(hands.get(1).isPlayMoney(), hands.get(1).getBigBlindAmount()));
        assertNull(hands.get(1).getCurrency());
        // The only date, 20:30 CET, is 19:30 UTC.
        Hand limit = hands.get(2);
        assertTrue(new DateTime(2025, 1, 15, 19, 30, DateTimeZone.UTC).isEqual(limit.getStartTime()));
        assertEquals("EUR", limit.getCurrency());
        // Limit stakes are the small and big bet; the big blind is the small bet.
        assertEquals(List.of(10L, 20L, 10L, 0L), List.of(limit.getTableDeclaration().getSmallBet(),
                limit.getTableDeclaration().getBigBet(), limit.getBigBlindAmount(), limit.getTableDeclaration().getSmallBlind()));
        // Freeroll and FPP tournaments are not play money; a buy-in without currency is.
        assertEquals(List.of(false, false, true), List.of(hands.get(3).isPlayMoney(), hands.get(4).isPlayMoney(), hands.get(5).isPlayMoney()));
        // Table '11 1' becomes 11-1, the same hyphen form as the example tournament hand.
        assertEquals("11-1", hands.get(3).getTableName());
        assertEquals(GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL, hands.get(6).getGameType());
    }

    @Test
    void handRunTwiceComesOutAsTwoHands() throws IOException {
        // One hand with two boards; the parser returns two hands, the second numbered one above
        // the first.
        List<Hand> hands = parse("""
                PokerStars Hand #300:  Hold'em No Limit ($0.05/$0.10 USD) - 2025/01/16 20:11:00 CET [2025/01/16 14:11:00 ET]
                Table 'Riverbend' 6-max Seat #3 is the button
                Seat 1: alice ($10.05 in chips)
                Seat 3: Hero ($12.49 in chips)
                Hero: posts small blind $0.05
                alice: posts big blind $0.10
                *** HOLE CARDS ***
                Dealt to Hero [Ah Kd]
                Hero: raises $1.15 to $1.25
                alice: raises $8.80 to $10.05 and is all-in
                Hero: calls $8.80
                *** FIRST FLOP *** [2c 7d Jh]
                *** FIRST TURN *** [2c 7d Jh] [3s]
                *** FIRST RIVER *** [2c 7d Jh 3s] [Kc]
                *** SECOND FLOP *** [Qs 8h 4c]
                *** SECOND TURN *** [Qs 8h 4c] [Ts]
                *** SECOND RIVER *** [Qs 8h 4c Ts] [6d]
                *** FIRST SHOW DOWN ***
                Hero: shows [Ah Kd] (a pair of Kings)
                alice: shows [Qd Qh] (a pair of Queens)
                Hero collected $9.80 from pot
                *** SECOND SHOW DOWN ***
                alice collected $9.80 from pot
                *** SUMMARY ***
                Total pot $20.10 | Rake $0.50
                Hand was run twice
                FIRST Board [2c 7d Jh 3s Kc]
                SECOND Board [Qs 8h 4c Ts 6d]
                """);
        assertEquals(List.of(300L, 301L), List.of(hands.get(0).getHandNumber(), hands.get(1).getHandNumber()));
        assertEquals("[2c, 7d, Jh, 3s, Kc]", Arrays.toString(hands.get(0).getBoard()));
        assertEquals("[Qs, 8h, 4c, Ts, 6d]", Arrays.toString(hands.get(1).getBoard()));
        // Each run credits half the 2,010 pot; the stated rake of 50 is shared between the runs.
        assertEquals(List.of(1005L, 50L), List.of(hands.get(1).getTotalPotIncludingRake(),
                hands.get(0).getRake() + hands.get(1).getRake()));
        for (Hand hand : hands) {
            assertTrue(hand.isRunItTwice());
            // Each run holds only its own collection of 980. With 1005 credited and 980 paid, each
            // run must carry 25 of the rake for assertBalanced to hold.
            assertEquals("[" + hand.getResultDeclarations().get(0).getPlayer() + " collected 980 from pot]",
                    hand.getResultDeclarations().toString());
            assertBalanced(hand);
        }
    }

    @Test
    void skipsUnsupportedGameAndHandWithoutHeroWithAWarningEach() throws IOException {
        // Log output is captured in memory through a handler on the package logger, which receives
        // records from loggers below it by java.util.logging propagation.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger logger = Logger.getLogger("com.evlador.parser");
        logger.addHandler(handler);
        try {
            // A mixed game names Hold'em No Limit in brackets, but is not a game read here; its
            // showdown by runs must leave no run behind for the next hands.
            List<Hand> hands = parse(walk("PokerStars Hand #1:  Mixed NLH/PLO (Hold'em No Limit, $0.05/$0.10 USD)" + DATE, TABLE,
                    DEALT + "\n*** FIRST SHOW DOWN ***")
                    + walk("PokerStars Hand #2:  Hold'em No Limit ($0.05/$0.10 USD)" + DATE, TABLE, "")
                    + walk("PokerStars Hand #3:  Hold'em No Limit ($0.05/$0.10 USD)" + DATE, TABLE, DEALT));
            // Hand #1 is skipped as an unsupported game and hand #2, dealt nothing, for lacking a
            // hero; only #3 is returned.
            assertEquals(1, hands.size());
            assertEquals(3, hands.get(0).getHandNumber());
        } finally {
            // StreamHandler buffers its output, so it is flushed before the log is read. It is
            // then removed so later tests do not write into this buffer.
            handler.flush();
            logger.removeHandler(handler);
        }
        String warnings = log.toString(UTF_8);
        // SimpleFormatter prints the level followed by a colon, so counting WARNING: counts the
        // warnings, exactly one per skipped hand.
        assertEquals(2, StringUtils.countMatches(warnings, "WARNING: "), warnings);
        assertTrue(warnings.contains("unsupported game") && warnings.contains("No line deals cards"), warnings);
    }
}
