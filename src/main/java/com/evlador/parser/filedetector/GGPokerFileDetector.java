/*
 * Recognises GGPoker tournament summaries as PokerCraft exports them and creates their parsers. A
 * file is read only when it is readable and named .txt and its first 100 lines pass the same text
 * test used for in-memory text. That test turns down anything PokerCraftArchive takes for a hand
 * history, and it needs at least one summary. No hand-history parser is created, so GGPoker hand
 * files fall back to the base class.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.networks.ggpoker.GGTournamentSummaryParser;
import com.evlador.parser.pokercraft.PokerCraftArchive;
import com.evlador.parser.util.MatchUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Recognises GGPoker tournament summaries as PokerCraft exports them; GGPoker hand histories have
 * no parser here.
 */
public class GGPokerFileDetector extends FileDetector {

    private final FileFinder fileFinder = new FileFinder() {
        @Override
        public boolean match(File file, Charset charset) throws IOException {
            // Checks run cheapest first: the lines are read only for readable .txt files, and the
            // suffix check is case-sensitive.
            return file.canRead() && file.getName().endsWith(".txt") && isTournamentSummaryFile(file, charset);
        }

        @Override
        public boolean match(String handHistoryText) {
            return isTournamentSummaryText(handHistoryText);
        }
    };

    @Override
    public FileFinder getFileFinder() {
        return fileFinder;
    }

    @Override
    public boolean isTournamentSummaryFile(File file, Charset charset) throws IOException {
        return isTournamentSummaryText(MatchUtils.getFirst100Lines(file, charset));
    }

    @Override
    public boolean isTournamentSummaryText(String handHistoryText) {
        return !PokerCraftArchive.isHandHistory(handHistoryText)
                && !PokerCraftArchive.summariesIn(handHistoryText).isEmpty();
    }

    @Override
    public TournamentSummaryParser createTournamentSummaryParser(File file, Reader reader) {
        return new GGTournamentSummaryParser(reader, file);
    }

    @Override
    public TournamentSummaryParser createTournamentSummaryParser(Reader reader) {
        // With no file, this serves archive entries held as text, such as those printAchive-style
        // callers pass in.
        return new GGTournamentSummaryParser(reader, null);
    }
}
