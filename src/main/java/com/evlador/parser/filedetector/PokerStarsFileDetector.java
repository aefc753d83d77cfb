/*
 * Recognises hand history files, tournament summary files and strings whose text starts with one
 * of the listed room prefixes, and builds the matching parsers. The anonymous FileFinder first
 * filters files by readability and a ".txt" name, then by content prefixes checked through
 * MatchUtils; its string variant tests the same prefixes with startsWith. isTournamentSummaryText
 * tells summary text apart from hand text, and the create methods pass a Reader, and optionally
 * the File, to the parsers.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.networks.pokerstars.PokerStarsHandParser;
import com.evlador.parser.networks.pokerstars.PokerStarsTournamentSummaryParser;
import com.evlador.parser.util.MatchUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public final class PokerStarsFileDetector extends FileDetector {

    /**
     * Prefixes that mark a hand history; the finder below tests each one against file content and
     * against strings.
     */
    public static final List<String> HAND_HISTORY_FILE_STARTS = Arrays.asList("PokerStars Game #", "PokerStars Hand #", "Full Tilt Hand #",
            "PokerStars Home Game #", "PokerStars Home Game Hand #", "PokerStars Zoom Hand #",
            "Sisal Hand #", "Betfair Hand #", "Betfair Zoom Hand #", "Snai Hand #", "PaddyPower Hand #", "PaddyPower Zoom Hand #");

    public static final String POKER_STARS_SUMMARY_START_1 = "PokerStars Tournament #";
    public static final String POKER_STARS_SUMMARY_START_2 = "Full Tilt Tournament #";
    public static final String POKER_STARS_SUMMARY_START_3 = "Betfair Tournament #";
    public static final String POKER_STARS_SUMMARY_START_4 = "Sisal Tournament #";
    public static final String POKER_STARS_SUMMARY_START_5 = "PaddyPower Tournament #";
    /**
     * Summary prefixes in the order they are checked; the second entry gets special handling in
     * isTournamentSummaryText.
     */
    public static final List<String> TOURNAMENT_SUMMARY_STARTS = Arrays.asList(POKER_STARS_SUMMARY_START_1, POKER_STARS_SUMMARY_START_2, POKER_STARS_SUMMARY_START_3, POKER_STARS_SUMMARY_START_4, POKER_STARS_SUMMARY_START_5);

    public static final String POKER_STARS_SUMMARY_END_1 = "You finished";
    public static final String POKER_STARS_SUMMARY_END_2 = "Tournament finished";
    /**
     * Both other end markers contain this one, so the contains check in isTournamentSummaryText
     * catches "You finished" and "Tournament finished" lines alike.
     */
    public static final String POKER_STARS_SUMMARY_END_3 = " finished";

    private final FileFinder fileFinder = new FileFinder() {

        @Override
        public boolean match(File file, Charset charset) throws IOException {
            // The name and readability checks run first, so unreadable or non-.txt files are
            // rejected without their content being read; hand history prefixes are tried before
            // summary prefixes.
            return file.canRead() && file.getName().endsWith(".txt") &&
                    (isPokerStarsHandHistoryFile(file, charset) || isTournamentSummaryFile(file, charset));
        }

        @Override
        public boolean match(String string) {
            // An empty string returns false, since every listed prefix is non-empty.
            for (String startString : HAND_HISTORY_FILE_STARTS) {
                if (string.startsWith(startString)) {
                    return true;
                }
            }
            for (String startString : TOURNAMENT_SUMMARY_STARTS) {
                if (string.startsWith(startString)) {
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Returns on the first prefix that MatchUtils.generousMatch accepts, and false when none does.
     */
    private boolean isPokerStarsHandHistoryFile(File f, Charset charset) throws IOException {
        for (String startString : HAND_HISTORY_FILE_STARTS) {
            if (MatchUtils.generousMatch(f, startString, charset)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTournamentSummaryFile(File f, Charset charset) throws IOException {
        // Uses MatchUtils.match, not the generousMatch used for hand histories.
        for (String startString : TOURNAMENT_SUMMARY_STARTS) {
            if (MatchUtils.match(f, startString, charset)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTournamentSummaryText(String handHistoryText) {
        // Full Tilt summaries are recognised by their start alone; the others also need a "finished" line
        if (handHistoryText.startsWith(POKER_STARS_SUMMARY_START_2)) {
            return true;
        }
        // Here the start markers are searched anywhere in the text, not only at its start. For
        // "PokerStars Tournament #1 ... You finished in 3rd place" both checks hit and the result
        // is true; the same text without a finished line gives false.
        if (handHistoryText.contains(POKER_STARS_SUMMARY_END_3)) {
            return TOURNAMENT_SUMMARY_STARTS.stream()
                    .filter(start -> !start.equals(POKER_STARS_SUMMARY_START_2))
                    .anyMatch(handHistoryText::contains);
        }
        return false;
    }

    @Override
    public FileFinder getFileFinder() {
        return fileFinder;
    }

    @Override
    public PokerStarsHandParser createFileParser(Reader reader, File file) {
        return new PokerStarsHandParser(reader, file);
    }

    @Override
    public TournamentSummaryParser createTournamentSummaryParser(File f, Reader reader) throws IOException {
        return new PokerStarsTournamentSummaryParser(reader, f);
    }

    @Override
    public TournamentSummaryParser createTournamentSummaryParser(Reader reader) {
        // No file is available on this path, so the parser gets null for it.
        return new PokerStarsTournamentSummaryParser(reader, null);
    }

}
