/*
 * Checks GGPoker tournament summaries two ways: reading the example text file through the
 * detector's file finder and summary parser, and pulling summary text out of a PokerCraft zip that
 * holds another zip. Variants of the example are made by string replacement, so they depend on the
 * file containing the replaced phrases. PokerCraftSummary's start-time parsing is also checked
 * under a changed default locale.
 */
package com.evlador.parser.networks.ggpoker;

import com.evlador.parser.filedetector.GGPokerFileDetector;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.pokercraft.PokerCraftArchive;
import com.evlador.parser.pokercraft.PokerCraftSummary;
import com.evlador.parser.util.UnicodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * GGPoker summaries from a PokerCraft text file and from a PokerCraft archive.
 */
class GGTournamentSummaryParserTest {

    /**
     * One detector is shared by the tests and builds each summary parser.
     */
    private final GGPokerFileDetector detector = new GGPokerFileDetector();

    @Test
    void summaryFile() throws IOException {
        File file = new File("examples/gg-summary.txt");
        // The example must pass the file finder, as a file does before this parser is chosen for
        // it.
        assertTrue(detector.getFileFinder().match(file, UTF_8));
        List<TournamentSummary> summaries;
        try (Reader reader = new UnicodeReader(Files.newInputStream(file.toPath()), UTF_8)) {
            summaries = detector.createTournamentSummaryParser(file, reader).parseSummaries();
        }
        assertEquals(1, summaries.size());
        TournamentSummary summary = summaries.get(0);
        assertEquals("271234567", summary.getTournamentNumber());
        // Amounts are in hundredths: a $9.20 buy-in with $0.80 rake is 920 and 80, one entry
        // stakes 1000, and a $4,600.00 prize pool is 460000.
        assertEquals(List.of(920L, 80L, 1000L, 460000L), List.of(summary.getBuyIn(), summary.getRake(),
                summary.getHeroTotalStake(), summary.getPrizePool()));
        assertEquals(List.of(500, 23), List.of(summary.getPlayerCount(), summary.getHeroPosition()));
        assertEquals(1250, summary.getHeroWinnings());
        assertEquals("Hero", summary.getHero().getName());
        assertEquals("USD", summary.getCurrency());
        assertEquals(GameType.NO_LIMIT_TEXAS_HOLDEM, summary.getGameType());
        assertFalse(summary.isPlayMoney());
        // 14:30 ET is 19:30 UTC.
        assertEquals(new DateTime(2025, 1, 15, 19, 30, DateTimeZone.UTC).getMillis(), summary.getStartDate().getMillis());
    }

    @Test
    void threePartBuyInWithThePartNearTheStake() throws IOException {
        // The stake is the first and last parts, $9.20; the rake is what the $10.00 part is above it.
        String text = Files.readString(new File("examples/gg-summary.txt").toPath())
                .replace("$9.20+$0.80", "$4.60+$10.00+$4.60");
        // This form of createTournamentSummaryParser takes only a reader, as the changed text is
        // never written to disk.
        TournamentSummary summary = detector.createTournamentSummaryParser(new StringReader(text)).parseSummaries().get(0);
        assertEquals(List.of(920L, 80L), List.of(summary.getBuyIn(), summary.getRake()));
    }

    @Test
    void startTimeWithAnEnglishMonthOnAnyLocale() {
        // The English month is read first under the current default locale; a non-null result
        // shows it parsed.
        Long english = PokerCraftSummary.startTimeEpochSeconds("Jan 15, 14:30", 0, false);
        assertNotNull(english);
        Locale locale = Locale.getDefault();
        try {
            // Korean month names differ from English ones, so an equal result means the parse does
            // not depend on the default locale.
            Locale.setDefault(Locale.KOREA);
            assertEquals(english, PokerCraftSummary.startTimeEpochSeconds("Jan 15, 14:30", 0, false));
        } finally {
            // Restoring the default in finally keeps the change from leaking into other tests on
            // the same JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    void archiveWithANestedZip() throws IOException {
        String summary = Files.readString(new File("examples/gg-summary.txt").toPath())
                .replace("You finished", "You made 2 re-entries.\nYou finished");
        // The summary goes in an inner zip, which sits in the outer zip next to a hand history
        // file.
        byte[] inner = zip("summary.txt", summary.getBytes(UTF_8));
        byte[] outer = zip("hands.txt", "Poker Hand #1\n*** HOLE CARDS ***\n".getBytes(UTF_8), "inner.zip", inner);

        List<String> paths = new ArrayList<>();
        // walk reports each entry it classifies with its path and kind; a nested entry's path is
        // the inner zip's name, then !/, then the entry name.
        PokerCraftArchive.walk(new ByteArrayInputStream(outer), entry -> paths.add(entry.path() + " " + entry.kind()));
        // Both entries come out in archive order, the summary reached through the inner zip.
        assertEquals(List.of("hands.txt HAND_HISTORY", "inner.zip!/summary.txt TOURNAMENT_SUMMARY"), paths);

        // read gathers the same walk into one result: a flag for hand history and the text of each
        // summary, ready for the summary parser.
        PokerCraftArchive.Contents contents = PokerCraftArchive.read(new ByteArrayInputStream(outer));
        assertTrue(contents.containsHandHistory());
        assertEquals(1, contents.summaries().size());
        TournamentSummary parsed = detector.createTournamentSummaryParser(new StringReader(contents.summaries().get(0)))
                .parseSummaries().get(0);
        // Three entries of $9.20 + $0.80.
        assertEquals(3000, parsed.getHeroTotalStake());
    }

    /**
     * Builds a zip in memory from alternating entry names and byte arrays; an odd count or a wrong
     * type fails with an exception.
     */
    private static byte[] zip(Object... namesAndBytes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndBytes.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndBytes[i]));
                zip.write((byte[]) namesAndBytes[i + 1]);
            }
        }
        // The bytes are taken only after the try block closes the stream, since closing finishes
        // the zip with its central directory.
        return bytes.toByteArray();
    }
}
