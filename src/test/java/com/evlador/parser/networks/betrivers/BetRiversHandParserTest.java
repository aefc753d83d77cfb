package com.evlador.parser.networks.betrivers;

import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.HandBountyInfo;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandSummary;
import com.evlador.parser.summary.RakeCalculator;
import com.evlador.parser.summary.TakeCalculator;
import com.evlador.parser.util.UnicodeReader;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The BetRivers hands of examples/betrivers-hands.txt, read as a program reads them.
 */
class BetRiversHandParserTest {

    /**
     * This path is relative, so the tests must run from the project root.
     */
    private static final Path EXAMPLE = Path.of("examples", "betrivers-hands.txt");
    /**
     * Hand #2, which Hero folds in the small blind.
     */
    private static final String FOLDED_HAND = """
            BetRivers Poker Hand #2: Hold'em No Limit ($0.05/$0.10 USD) - 2025/01/15 14:30 EST
            Table ID 'Lakeview' 6-max Seat #1 is the button
            Seat 1: Hero ($10.00 in chips) [hero]
            Seat 2: bob ($10.00 in chips)
            Hero: posts small blind $0.05
            bob: posts big blind $0.10
            *** HOLE CARDS ***
            Dealt to Hero [7c 2d]
            Hero: folds
            Uncalled bet ($0.05) returned to bob
            bob collected $0.10 from pot
            *** SUMMARY ***
            Total pot $0.10 | Rake $0
            Seat 2: bob (big blind) collected ($0.10)
            """;

    /**
     * The file finder must accept the file first, so a file the detector would not pick fails here
     * rather than being parsed anyway.
     */
    static List<Hand> parse(Path file) throws IOException {
        FileDetector detector = PokerNetwork.BETRIVERS.getFileDetector();
        assertTrue(detector.getFileFinder().match(file.toFile(), UTF_8));
        try (Reader reader = new UnicodeReader(Files.newInputStream(file), UTF_8)) {
            return detector.createFileParser(reader, file.toFile()).parseHands();
        }
    }

    private static Player player(String name) {
        return new Player(PokerNetwork.BETRIVERS, name);
    }

    /**
     * Gives "player=position" in seat order.
     */
    private static List<String> positions(Hand hand) {
        List<String> positions = new ArrayList<>();
        for (SeatPlayer seat : hand.getSeatPlayer()) {
            positions.add(seat.getPlayer() + "=" + seat.getPosition());
        }
        return positions;
    }

    @Test
    void ringHand() throws IOException {
        Hand hand = parse(EXAMPLE).get(0);
        assertEquals(1001, hand.getHandNumber());
        // 14:30 EST is 19:30 UTC.
        assertEquals(new DateTime(2025, 1, 15, 19, 30, DateTimeZone.UTC).getMillis(), hand.getStartTime().getMillis());
        assertEquals(5, hand.getTableDeclaration().getSmallBlind());
        assertEquals(10, hand.getBigBlindAmount());
        assertEquals("Lakeview", hand.getTableName());
        assertEquals("[Ah, Kd]", Arrays.toString(hand.getHeroHoleCards()));
        // The board always has five slots; cards not yet dealt are null.
        assertEquals("[2c, 7d, Jh, null, null]", Arrays.toString(hand.getBoard()));
        assertEquals(List.of(145L), hand.getPots());
        // The total includes the rake: Hero collects 145 - 5 = 140.
        assertEquals(145, hand.getTotalPotIncludingRake());
        assertEquals(5, hand.getRake());
        Result result = hand.getResultDeclarations().get(0);
        assertEquals(List.of(player("Hero"), 140L), List.of(result.getPlayer(), result.getAmount()));
        assertEquals("USD", hand.getCurrency());
        // The hand's own text runs from its header to before the next hand's.
        assertTrue(hand.getHandHistoryText().startsWith("BetRivers Poker Hand #1001:"));
        assertFalse(hand.getHandHistoryText().contains("#1002"));
        // These are listed in seat order, not position order.
        assertEquals(List.of("alice=BTN", "bob=SB", "Hero=BB", "carol=CO"), positions(hand));
    }

    @Test
    void tournamentHandWithAntesSidePotAndBounties() throws IOException {
        Hand hand = parse(EXAMPLE).get(1);
        assertEquals(2001, hand.getHandNumber());
        assertTrue(hand.isTournament());
        assertEquals("555", hand.getTournament().getTournamentNumber());
        assertEquals("555-3", hand.getTableName());
        // Chips count in hundredths too: an ante of 25 is 2500.
        assertEquals(2500, hand.getTableDeclaration().getAnte());
        assertEquals(20000, hand.getBigBlindAmount());
        // A side pot of 4525 and a main pot of 3000 give the total of 7525, in hundredths.
        assertEquals(List.of(452500L, 300000L), hand.getPots());
        assertEquals(752500, hand.getTotalPotIncludingRake());
        // Results come in the order collected, so the side pot comes first.
        assertEquals(List.of("from side pot", "from main pot"),
                hand.getResultDeclarations().stream().map(Result::getDescription).toList());
        assertEquals(3, hand.getCardsMap().size());
        List<HandBountyInfo> bounties = hand.getBounties();
        assertEquals(List.of(player("dave"), player("erin")), bounties.stream().map(HandBountyInfo::getEliminated).toList());
        assertEquals(500, bounties.get(0).getAmount());
        // A tournament hand has no currency.
        assertNull(hand.getCurrency());
    }

    @Test
    void takesAndRakeShares() throws IOException {
        List<Hand> hands = parse(EXAMPLE);
        Hand ring = hands.get(0);
        // bob posts 0.05; carol 0.30 + 0.40; Hero 0.30 + 1.20 - 0.80 back = 0.70 and collects 1.40.
        assertEquals(List.of(0L, -5L, 70L, -70L), hands.get(0).getPlayers().stream()
                .map(p -> new TakeCalculator(ring, p).getTakeForPlayer()).toList());
        assertEquals(5, new RakeCalculator(new HandSummary(ring)).calculateRakeForPlayer(player("Hero")));
        assertEquals(0, new RakeCalculator(new HandSummary(ring)).calculateRakeForPlayer(player("carol")));
        // A split pot of 2.00 with 0.10 rake: each winner of 0.95 pays 0.95 * 0.10 / 1.90 = 0.05.
        Hand split = hands.get(2);
        assertEquals(5, new RakeCalculator(new HandSummary(split)).calculateRakeForPlayer(player("alice")));
        assertEquals(-5, new TakeCalculator(split, player("Hero")).getTakeForPlayer());
        assertEquals(List.of("alice=BB", "Hero=SB"), positions(split));
        // Net takes add up to minus the rake, so adding the rake back must give zero for every
        // hand.
        for (Hand hand : hands) {
            long sum = hand.getRake();
            for (Player player : hand.getPlayers()) {
                sum += new TakeCalculator(hand, player).getTakeForPlayer();
            }
            assertEquals(0, sum, hand.toString());
        }
    }

    @Test
    void skippedHandsDoNotStopTheNext(@TempDir Path dir) throws IOException {
        // The example's unsupported game (#1002) and hand without a [hero] seat (#1003) are left out.
        assertEquals(List.of(1001L, 2001L, 1004L), parse(EXAMPLE).stream().map(Hand::getHandNumber).toList());
        // A date in an unknown zone, and a header with no date, throw while parsing; the hand
        // after them still comes out, though the second skipped hand was run twice.
        Path file = dir.resolve("hands.txt");
        Files.writeString(file, """
                BetRivers Poker Hand #0: Hold'em No Limit ($0.05/$0.10 USD) - 2025/11/03 21:15 UTC
                Table ID 'Lakeview' 6-max Seat #1 is the button

                BetRivers Poker Hand #1: Hold'em No Limit ($0.05/$0.10 USD)
                Table ID 'Lakeview' 6-max Seat #1 is the button
                *** SECOND FLOP *** [2c 7d Jh]

                """ + FOLDED_HAND);
        // FOLDED_HAND is the only complete hand, so only its number, 2, may come out.
        assertEquals(List.of(2L), parse(file).stream().map(Hand::getHandNumber).toList());
    }

    @Test
    void cancelledHandsReadNothingOfTheNext(@TempDir Path dir) throws IOException {
        // A tournament hand cancelled during the blinds, then a ring hand cancelled after its seats.
        Path file = dir.resolve("hands.txt");
        Files.writeString(file, """
                BetRivers Poker Hand #4: Tournament #555, $10+$1 USD Hold'em No Limit - Level III (100/200) - 2025/01/15 15:00 EST
                Table ID '555 3' 9-max Seat #1 is the button
                Seat 1: Hero (5,000 in chips) [hero]
                Seat 2: dave (1,500 in chips)
                dave: posts small blind 100
                Hand cancelled

                BetRivers Poker Hand #3: Hold'em No Limit ($0.05/$0.10 USD) - 2025/01/15 14:30 EST
                Table ID 'Lakeview' 6-max Seat #1 is the button
                Seat 1: Hero ($10.00 in chips) [hero]
                Seat 2: bob ($10.00 in chips)
                Hand cancelled

                """ + FOLDED_HAND);
        List<Hand> hands = parse(file);
        // Both cancelled hands give nothing.
        assertEquals(List.of(2L), hands.stream().map(Hand::getHandNumber).toList());
        // Neither cancelled hand's seats leak into hand 2, which keeps its own two.
        assertEquals(2, hands.get(0).getSeatPlayer().length);
    }
}
