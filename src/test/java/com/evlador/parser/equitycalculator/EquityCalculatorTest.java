package com.evlador.parser.equitycalculator;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.summary.HandSummary;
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

/**
 * Each test writes one hand to a file, parses it as a BetRivers history and checks Hero's equity.
 */
class EquityCalculatorTest {

    /**
     * JUnit gives each test its own directory, so hands.txt never carries over between tests.
     */
    @TempDir
    Path dir;

    @Test
    void holdemThreeWayAllInBeforeTheFlopWeighsMainAndSidePot() throws IOException {
        // Main pot 4,525 three ways, side pot 3,000 between Hero and erin with dave's cards out of
        // the deck. Counted by a separate enumeration of every board: over the 1,370,754 boards of
        // the main pot Hero's shares (1 for a win, 1/n for an n-way tie) add up to 646,823 1/3;
        // over the 1,370,754 boards of the side pot to 1,160,966.5.
        PlayerEquity equity = heroEquity("""
                BetRivers Poker Hand #2001: Tournament #555, $10+$1 USD Hold'em No Limit - Level III (100/200) - 2025/01/15 15:00 EST
                Table ID '555 3' 9-max Seat #1 is the button
                Seat 1: Hero (5,000 in chips) [hero]
                Seat 2: dave (1,500 in chips)
                Seat 3: erin (3,000 in chips)
                Hero: posts the ante 25
                dave: posts the ante 25
                erin: posts the ante 25
                dave: posts small blind 100
                erin: posts big blind 200
                *** HOLE CARDS ***
                Dealt to Hero [Qs Qh]
                Hero: raises 4,775 to 4,975 and is all-in
                dave: calls 1,375 and is all-in
                erin: calls 2,775 and is all-in
                Uncalled bet (2,000) returned to Hero
                *** FLOP *** [2c 7d Jh]
                *** TURN *** [2c 7d Jh] [3s]
                *** RIVER *** [2c 7d Jh 3s] [9c]
                *** SHOW DOWN ***
                Hero: shows [Qs Qh] (a pair of Queens)
                dave: shows [Ad Kc] (high card Ace)
                erin: shows [Jc Td] (a pair of Jacks)
                Hero collected 3,000 from side pot
                Hero collected 4,525 from main pot
                *** SUMMARY ***
                Total pot 7,525 Main pot 4,525 | Side pot 3,000 | Rake 0
                Board [2c 7d Jh 3s 9c]
                Seat 1: Hero (button) showed [Qs Qh] and won (7,525) with a pair of Queens
                Seat 2: dave (small blind) showed [Ad Kc] and lost with high card Ace
                Seat 3: erin (big blind) showed [Jc Td] and lost with a pair of Jacks
                """);
        // 1,370,754 is 46 choose 5, the boards from the 46 cards left after the three hands. Each
        // pot's average share is weighted by its chips, then divided by the 7,525 total.
        double expected = (4525 * (646_823 + 1.0 / 3) + 3000 * 1_160_966.5) / 1_370_754 / 7525;
        assertEquals(expected, equity.getEquityPercentage(), 1e-9);
        // 0.62141 of the 7,525 chips is 4,676.09 expected against 7,525 won.
        assertEquals(-284_891, equity.getEquityDiffInCents());
    }

    @Test
    void omahaAllInOnTheTurn() throws IOException {
        // Of the 40 rivers Hero wins 21 with a hand made of two hole cards: A, K or Q for
        // Broadway (3 each), a nine for a King-high straight (4), a three for the wheel with As 5d
        // (4) and the 5s 6s 7s 8s for the flush. The Jh, a ten, four or deuce fills villa up, and
        // the other 9 rivers leave villa's set best.
        PlayerEquity equity = heroEquity(omaha("Omaha Pot Limit", "As Ks Qd 5d", "Jd Jc 8h 8d", "Js Ts 4h", "2c", "8c"));
        // 52 cards less 8 hole cards and 4 board cards leave 40 rivers, and 21 / 40 = 0.525.
        assertEquals(21 / 40.0, equity.getEquityPercentage(), 1e-12);
    }

    @Test
    void omahaHiLoAllInOnTheTurnSplitsOnlyWhenThereIsALow() throws IOException {
        // villa's set of Kings wins the high on every river, and villa has one low card. Hero's A3
        // makes a low with the 2c 7d and a 4, 5, 6 or 8 river (15 cards left, the 8d is villa's):
        // half the pot on those 15 of the 40 rivers, nothing on the 25 without a low.
        PlayerEquity equity = heroEquity(omaha("Omaha Hi/Lo Pot Limit", "Ac 3d Qs Qh", "Kc Ks 8d Tc", "2c 7d Kh", "9s", "Jd"));
        // 15 * 0.5 / 40 = 0.1875.
        assertEquals(15 * 0.5 / 40, equity.getEquityPercentage(), 1e-12);
    }

    @Test
    void showdownWithoutAnAllInGivesFullEquityAndNoDifference() throws IOException {
        PlayerEquity equity = heroEquity("""
                BetRivers Poker Hand #4005: Hold'em No Limit ($0.50/$1.00 USD) - 2025/01/17 21:10 EST
                Table ID 'Harbor' 6-max Seat #1 is the button
                Seat 1: Hero ($100.00 in chips) [hero]
                Seat 2: villa ($100.00 in chips)
                Hero: posts small blind $0.50
                villa: posts big blind $1.00
                *** HOLE CARDS ***
                Dealt to Hero [Ah Kh]
                Hero: calls $0.50
                villa: checks
                *** FLOP *** [2c 7d Jh]
                villa: bets $1.00
                Hero: calls $1.00
                *** TURN *** [2c 7d Jh] [3s]
                *** RIVER *** [2c 7d Jh 3s] [9c]
                *** SHOW DOWN ***
                Hero: shows [Ah Kh]
                villa: shows [Qd Qc]
                villa collected $4.00 from pot
                *** SUMMARY ***
                Total pot $4.00 | Rake $0
                Seat 1: Hero (button) showed [Ah Kh] and lost
                Seat 2: villa (big blind) showed [Qd Qc] and won ($4.00)
                """);
        // Without an all-in, Hero is expected to get full equity and no difference, even though
        // Hero lost at showdown.
        assertEquals(1.0, equity.getEquityPercentage());
        assertEquals(0, equity.getEquityDiffInCents());
    }

    /**
     * A heads-up hand that villa wins after both players went all in on the turn.
     */
    private static String omaha(String game, String hero, String villa, String flop, String turn, String river) {
        // The first two plain %s take the game and Hero's cards in order. The rest name their
        // argument, so the board and hole cards can repeat. Each player puts in $100.00, and
        // $200.00 less the $3.00 rake is the $197.00 collected.
        return """
                BetRivers Poker Hand #4003: %s ($0.50/$1.00 USD) - 2025/01/17 21:05 EST
                Table ID 'Harbor' 6-max Seat #1 is the button
                Seat 1: Hero ($100.00 in chips) [hero]
                Seat 2: villa ($100.00 in chips)
                Hero: posts small blind $0.50
                villa: posts big blind $1.00
                *** HOLE CARDS ***
                Dealt to Hero [%s]
                Hero: raises $2.50 to $3.00
                villa: calls $2.00
                *** FLOP *** [%3$s]
                villa: bets $6.00
                Hero: calls $6.00
                *** TURN *** [%3$s] [%4$s]
                villa: bets $18.00
                Hero: raises $73.00 to $91.00 and is all-in
                villa: calls $73.00 and is all-in
                *** RIVER *** [%3$s %4$s] [%5$s]
                *** SHOW DOWN ***
                Hero: shows [%2$s]
                villa: shows [%6$s]
                villa collected $197.00 from pot
                *** SUMMARY ***
                Total pot $200.00 | Rake $3.00
                Seat 1: Hero (button) showed [%2$s] and lost
                Seat 2: villa (big blind) showed [%6$s] and won ($197.00)
                """.formatted(game, hero, flop, turn, river, villa);
    }

    private PlayerEquity heroEquity(String text) throws IOException {
        File file = dir.resolve("hands.txt").toFile();
        // Files.writeString writes UTF-8, which matches the reader below.
        Files.writeString(file.toPath(), text);
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            List<Hand> hands = PokerNetwork.BETRIVERS.getFileDetector().createFileParser(reader, file).parseHands();
            // The file must parse to exactly one hand, or the test fails here.
            assertEquals(1, hands.size());
            Hand hand = hands.get(0);
            return new EquityCalculator(new HandSummary(hand)).calculateEquityPercentage(hand.getHero());
        }
    }
}
