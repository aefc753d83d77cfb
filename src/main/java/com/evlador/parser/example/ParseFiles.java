/*
 * Prints every hand and tournament summary found in the paths given on the command line. main
 * sends each argument down one of three routes. A folder has its plain files printed in sorted
 * order and then its archives walked. A .zip is walked directly. Any other path is printed as a
 * single file. printFile picks the first network whose detector's finder accepts the file, then
 * either lists its tournament summaries or parses and prints its hands. printHand reports takes,
 * rake and, for hero all-ins against shown cards, the all-in equity.
 */
package com.evlador.parser.example;

import com.evlador.parser.HandParser;
import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.equitycalculator.EquityCalculator;
import com.evlador.parser.equitycalculator.PlayerEquity;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.filedetector.GGPokerFileDetector;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.pokercraft.PokerCraftArchive;
import com.evlador.parser.summary.HandSummary;
import com.evlador.parser.summary.RakeCalculator;
import com.evlador.parser.summary.TakeCalculator;
import com.evlador.parser.util.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Prints every hand and tournament summary of the files named on the command line, as a program
 * using the library reads them. A folder stands for the files in it; a .zip, and the zips of a
 * folder, are read as PokerCraft archives of GGPoker summaries.
 */
public final class ParseFiles {

    /**
     * Used both to sniff a file's type and to decode it, so detection and parsing see the same
     * characters.
     */
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private ParseFiles() {
    }

    public static void main(String[] args) throws IOException {
        for (String arg : args) {
            Path path = Paths.get(arg);
            if (Files.isDirectory(path)) {
                List<Path> files;
                try (Stream<Path> list = Files.list(path)) {
                    // Zips are left out here because printArchive below reads them as PokerCraft
                    // archives; sorting by path makes the output order repeatable.
                    files = list.filter(Files::isRegularFile).filter(p -> !isZip(p)).sorted().collect(Collectors.toList());
                }
                for (Path file : files) {
                    printFile(file.toFile());
                }
                // Runs after the plain files, so a folder's loose summaries and hand histories
                // print before its archives' summaries.
                printArchive(path);
            } else if (isZip(path)) {
                printArchive(path);
            } else {
                printFile(path.toFile());
            }
        }
    }

    private static boolean isZip(Path path) {
        // Lower-cased first, so "Export.ZIP" counts as a zip as well as "export.zip".
        return path.getFileName().toString().toLowerCase().endsWith(".zip");
    }

    private static void printFile(File file) throws IOException {
        // Networks are tried in the enum's declaration order; the return below stops at the first
        // match, so a file two detectors accept is printed only once.
        for (PokerNetwork network : PokerNetwork.values()) {
            FileDetector detector = network.getFileDetector();
            if (detector == null || !detector.getFileFinder().match(file, CHARSET)) {
                continue;
            }
            System.out.println("== " + file + ": " + network);
            // Closed by try-with-resources whether parsing succeeds or throws.
            try (Reader reader = new UnicodeReader(new FileInputStream(file), CHARSET)) {
                if (detector.isTournamentSummaryFile(file, CHARSET)) {
                    printSummaries(detector.createTournamentSummaryParser(file, reader));
                } else {
                    HandParser parser = detector.createFileParser(reader, file);
                    for (Hand hand : parser.parseHands()) {
                        printHand(hand);
                    }
                }
            }
            return;
        }
        // Reached only when no detector matched; the file is reported, not skipped silently.
        System.out.println("== " + file + ": not a file any network's parser reads");
    }

    private static void printArchive(Path zipOrFolder) throws IOException {
        // Archives are treated as GGPoker summaries alone, so no other network's detector is
        // consulted.
        GGPokerFileDetector detector = new GGPokerFileDetector();
        PokerCraftArchive.walk(zipOrFolder, entry -> {
            for (String summary : entry.summaries()) {
                System.out.println("== " + zipOrFolder + " " + entry.path() + ": " + PokerNetwork.GGPOKER);
                // Each summary text gets its own file-less parser over an in-memory reader, so one
                // entry holding several summaries prints one header per summary.
                printSummaries(detector.createTournamentSummaryParser(new StringReader(summary)));
            }
        });
    }

    private static void printSummaries(TournamentSummaryParser parser) {
        for (TournamentSummary summary : parser.parseSummaries()) {
            System.out.println("Tournament #" + summary.getTournamentNumber() + summary.getDescription()
                    + " | buy-in " + amount(summary.getBuyIn()) + " + rake " + amount(summary.getRake())
                    + " | " + summary.getPlayerCount() + " players | prize pool " + amount(summary.getPrizePool())
                    + " | " + summary.getHero() + " finished " + summary.getHeroPosition()
                    + " and won " + amount(summary.getHeroWinnings()) + " | " + summary.getCurrency());
        }
    }

    private static void printHand(Hand hand) {
        Player hero = hand.getHero();
        System.out.println(hand.getPokerNetwork() + " hand #" + hand.getHandNumber() + " | " + hand.getStartTime()
                + " | " + hand.getGameType() + " " + amount(hand.getTableDeclaration().getSmallBlind()) + "/"
                + amount(hand.getBigBlindAmount())
                + (hand.isTournament() ? " | tournament #" + hand.getTournament().getTournamentNumber() : "")
                + " | currency " + hand.getCurrency());
        StringBuilder board = new StringBuilder();
        // Board slots may be null for streets not dealt; they add nothing, and the trailing space
        // is trimmed when printed.
        for (Card card : hand.getBoard()) {
            board.append(card == null ? "" : card + " ");
        }
        // Adds every player's take to the rake; the sum is printed next to the pot as a check that
        // the takes and rake account for it.
        long takesAndRake = hand.getRake();
        for (Player player : hand.getPlayers()) {
            takesAndRake += new TakeCalculator(hand, player).getTakeForPlayer();
        }
        System.out.println("  " + hero + " holds " + cards(hand.getHeroHoleCards()) + " | board [" + board.toString().trim()
                + "] | pot " + amount(hand.getTotalPotIncludingRake()) + " | rake " + amount(hand.getRake()));
        System.out.println("  " + hero + " takes " + amount(new TakeCalculator(hand, hero).getTakeForPlayer())
                + " and pays rake " + amount(new RakeCalculator(new HandSummary(hand)).calculateRakeForPlayer(hero))
                + " | all takes + rake = " + amount(takesAndRake));
        // Equity is worked out only when the hero went all in and more than one hand's cards are
        // known; otherwise that line is left out.
        if (heroAllInAgainstShownCards(hand)) {
            PlayerEquity equity = new EquityCalculator(new HandSummary(hand)).calculateEquityPercentage(hero);
            System.out.printf("  all-in equity %.2f%% | EV difference %s%n",
                    equity.getEquityPercentage() * 100, amount(equity.getEquityDiffInCents()));
        }
    }

    private static boolean heroAllInAgainstShownCards(Hand hand) {
        boolean heroAllIn = false;
        for (PlayerAction action : hand.getAllActions()) {
            // Ors over every action, so one all-in anywhere in the hand is enough.
            heroAllIn |= action.isAllIn() && action.getPlayer().equals(hand.getHero());
        }
        return heroAllIn && hand.getCardsMap().size() > 1;
    }

    private static String cards(Card[] cards) {
        StringBuilder text = new StringBuilder();
        for (Card card : cards) {
            // A space goes before every card but the first, so two cards print as "[a b]" and an
            // empty array as "[]".
            text.append(text.length() == 0 ? "" : " ").append(card);
        }
        return "[" + text + "]";
    }

    private static String amount(long hundredths) {
        // Moves the decimal point two places left: 1250 gives "12.50", -5 gives "-0.05", and
        // toPlainString keeps exponent notation out.
        return BigDecimal.valueOf(hundredths, 2).toPlainString();
    }
}
