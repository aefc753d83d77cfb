/*
 * Checks that a BetRivers hand run twice comes out of parseHands as two whole hands, each with its
 * own board, result and share of the rake. Hands around it pass through unchanged. assertWhole
 * ties parser output to TakeCalculator: the rake plus every player's take must be zero. Splits
 * give the odd hundredth to the first run, and the second run takes the next hand number.
 */
package com.evlador.parser.run_it_twice;

import com.evlador.parser.filedetector.BetRiversFileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Result;
import com.evlador.parser.summary.TakeCalculator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RunItTwiceTest {

    /**
     * Players of the BetRivers network, used to look up takes and check results.
     */
    private static final Player HERO = new Player(PokerNetwork.BETRIVERS, "Hero");
    private static final Player ALICE = new Player(PokerNetwork.BETRIVERS, "alice");

    @TempDir
    Path dir;

    @Test
    void handRunTwiceComesOutAsTwoWholeHandsBetweenUnchangedOnes() throws IOException {
        // Hands 3001 and 3010 are ordinary; 3002 is run twice between them.
        List<Hand> hands = parse("""
                BetRivers Poker Hand #3001: Hold'em No Limit ($0.05/$0.10 USD) - 2025/01/16 20:10 EST
                Table ID 'T' 6-max Seat #1 is the button
                Seat 2: bob ($12.50 in chips)
                Seat 3: Hero ($12.40 in chips) [hero]
                bob: posts small blind $0.05
                Hero: posts big blind $0.10
                *** HOLE CARDS ***
                Dealt to Hero [8s 8d]
                bob: calls $0.05
                Hero: checks
                *** FLOP *** [Ks 9d 2h]
                bob: checks
                Hero: bets $0.15
                bob: folds
                Uncalled bet ($0.15) returned to Hero
                Hero collected $0.19 from pot
                *** SUMMARY ***
                Total pot $0.20 | Rake $0.01
                Seat 3: Hero (big blind) collected ($0.19)

                BetRivers Poker Hand #3002: Hold'em No Limit ($0.05/$0.10 USD) - 2025/01/16 20:11 EST
                Table ID 'T' 6-max Seat #2 is the button
                Seat 1: alice ($10.05 in chips)
                Seat 2: bob ($12.40 in chips)
                Seat 3: Hero ($12.49 in chips) [hero]
                Hero: posts small blind $0.05
                alice: posts big blind $0.10
                *** HOLE CARDS ***
                Dealt to Hero [Ah Kd]
                bob: calls $0.10
                Hero: raises $1.15 to $1.25
                alice: raises $8.80 to $10.05 and is all-in
                bob: folds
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
                alice collected $9.79 from pot
                *** SUMMARY ***
                Total pot $20.20 | Rake $0.61
                Seat 1: alice (big blind) showed [Qd Qh] and won ($9.79)
                Seat 3: Hero (small blind) showed [Ah Kd] and won ($9.80)

                BetRivers Poker Hand #3010: Hold'em No Limit ($0.05/$0.10 USD) - 2025/01/16 20:13 EST
                Table ID 'T' 6-max Seat #3 is the button
                Seat 2: bob ($12.30 in chips)
                Seat 3: Hero ($12.24 in chips) [hero]
                bob: posts small blind $0.05
                Hero: posts big blind $0.10
                *** HOLE CARDS ***
                Dealt to Hero [Tc 9c]
                bob: folds
                Uncalled bet ($0.05) returned to Hero
                Hero collected $0.10 from pot
                *** SUMMARY ***
                Total pot $0.10 | Rake $0.00
                Seat 3: Hero (big blind) collected ($0.10)
                """);

        // The second run takes number 3003, which still falls below the next real hand, 3010.
        assertEquals(List.of(3001L, 3002L, 3003L, 3010L), hands.stream().map(Hand::getHandNumber).toList());
        hands.forEach(RunItTwiceTest::assertWhole);
        Hand before = hands.get(0);
        Hand first = hands.get(1);
        Hand second = hands.get(2);
        Hand after = hands.get(3);
        // Before: Hero posts 10, gets the 15 bet back and collects 19, a take of +9 with rake 1.
        // After: Hero puts in 10, gets 5 back and collects 10, a take of +5 with rake 0.
        assertEquals(List.of(1L, 9L), List.of(before.getRake(), take(before, HERO)));
        assertEquals(List.of(0L, 5L), List.of(after.getRake(), take(after, HERO)));
        assertFalse(before.isRunItTwice() || after.isRunItTwice());

        // List.of spreads the board array into a list so its toString shows the cards.
        assertEquals("[2c, 7d, Jh, 3s, Kc]", List.of(first.getBoard()).toString());
        assertEquals("[Qs, 8h, 4c, Ts, 6d]", List.of(second.getBoard()).toString());
        assertResult(first, HERO, 980);
        assertResult(second, ALICE, 979);
        // The 61 of rake splits 31 and 30, the odd hundredth going to the first run. For each run
        // to balance, the first counts 1011 put in against 980 paid and 31 rake. The second counts
        // 1009 against 979 and 30.
        assertEquals(List.of(31L, 30L), List.of(first.getRake(), second.getRake()));
        // The first run holds half of the $20.20 total pot.
        assertEquals(List.of(1010L), first.getPots());
    }

    @Test
    void oddTotalLeavesTheOddHundredthInTheFirstRunAndEndOfInputGivesTheSecond() throws IOException {
        // Antes, a raise on the flop and an uncalled bet: each player puts in 301 as
        // TakeCalculator counts it, so the first run keeps 151 and the second 150.
        List<Hand> hands = parse("""
                BetRivers Poker Hand #4001: Hold'em No Limit ($0.05/$0.10 USD) - 2025/01/16 21:00 EST
                Table ID 'T' 6-max Seat #1 is the button
                Seat 1: alice ($3.01 in chips)
                Seat 2: Hero ($5.00 in chips) [hero]
                alice: posts the ante $0.01
                Hero: posts the ante $0.01
                alice: posts small blind $0.05
                Hero: posts big blind $0.10
                *** HOLE CARDS ***
                Dealt to Hero [Jc Jd]
                alice: calls $0.05
                Hero: checks
                *** FLOP *** [9h 5c 2s]
                Hero: bets $0.20
                alice: raises $0.40 to $0.60
                Hero: raises $2.40 to $3.00
                alice: calls $2.30 and is all-in
                Uncalled bet ($0.10) returned to Hero
                *** FIRST TURN *** [9h 5c 2s] [Kd]
                *** FIRST RIVER *** [9h 5c 2s Kd] [3c]
                *** SECOND TURN *** [9h 5c 2s] [Ac]
                *** SECOND RIVER *** [9h 5c 2s Ac] [Ad]
                *** FIRST SHOW DOWN ***
                Hero collected $2.87 from pot
                *** SECOND SHOW DOWN ***
                alice collected $2.86 from pot
                *** SUMMARY ***
                Total pot $6.02 | Rake $0.29
                Seat 2: Hero (big blind) showed [Jc Jd] and won ($2.87)
                """);

        // The run-twice hand ends the input, yet its second run is still emitted, as 4002.
        assertEquals(List.of(4001L, 4002L), hands.stream().map(Hand::getHandNumber).toList());
        Hand first = hands.get(0);
        Hand second = hands.get(1);
        for (Player player : List.of(HERO, ALICE)) {
            // Each player's 301 splits into 151 and 150. alice's 301 is ante 1, small blind 5,
            // call 5 and 290 on the flop; Hero's is ante 1, big blind 10 and 300 less the 10
            // returned.
            assertEquals(151, new TakeCalculator(first, player).getAmountBet());
            assertEquals(150, new TakeCalculator(second, player).getAmountBet());
        }
        // Rake 29 splits 15 and 14. The first run's 302 in is 287 paid plus 15 rake, and the
        // second's 300 is 286 plus 14.
        assertEquals(List.of(15L, 14L), List.of(first.getRake(), second.getRake()));
        assertWhole(first);
        assertWhole(second);
        // Both runs share the flop dealt before the run-out and differ from the turn on.
        assertEquals(List.of(first.getFlop()), List.of(second.getFlop()));
        assertNotEquals(first.getTurn(), second.getTurn());
    }

    /**
     * Writes the text to hands.txt, requires the BetRivers file finder to match, then parses it
     * with the file passed along.
     */
    private List<Hand> parse(String text) throws IOException {
        File file = dir.resolve("hands.txt").toFile();
        Files.writeString(file.toPath(), text);
        BetRiversFileDetector detector = new BetRiversFileDetector();
        assertTrue(detector.getFileFinder().match(file, StandardCharsets.UTF_8));
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return detector.createFileParser(reader, file).parseHands();
        }
    }

    /**
     * Net result of one player in one hand, as TakeCalculator counts it.
     */
    private static long take(Hand hand, Player player) {
        return new TakeCalculator(hand, player).getTakeForPlayer();
    }

    /**
     * The hand must have exactly one result declaration, by the given player for the given amount.
     */
    private static void assertResult(Hand hand, Player player, long amount) {
        List<Result> results = hand.getResultDeclarations();
        assertEquals(1, results.size());
        assertEquals(List.of(player, amount), List.of(results.get(0).getPlayer(), results.get(0).getAmount()));
    }

    /**
     * What the players put in is what the results pay out plus the rake.
     */
    private static void assertWhole(Hand hand) {
        // Summing from the rake, zero means the players' takes equal minus the rake.
        long sum = hand.getRake();
        for (Player player : hand.getPlayers()) {
            sum += take(hand, player);
        }
        assertEquals(0, sum, hand + ": takes plus rake");
    }
}
