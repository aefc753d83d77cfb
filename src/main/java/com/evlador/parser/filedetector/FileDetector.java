package com.evlador.parser.filedetector;

import com.evlador.parser.HandParser;
import com.evlador.parser.TournamentSummaryParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Recognises one network's hand histories and tournament summaries and creates their parsers.
 * By default it recognises no file and creates no parser, as for a network that has no parser
 * here.
 */
public abstract class FileDetector {

    /**
     * Shared by every detector that does not override getFileFinder. Both matches answer false, so
     * such a network never claims a file or a text.
     */
    private static final FileFinder NO_FILE = new FileFinder() {
        @Override
        public boolean match(File file, Charset charset) {
            return false;
        }

        @Override
        public boolean match(String handHistoryText) {
            return false;
        }
    };

    public FileFinder getFileFinder() {
        return NO_FILE;
    }

    public boolean isTournamentSummaryFile(File file, Charset charset) throws IOException {
        return false;
    }

    public boolean isTournamentSummaryText(String handHistoryText) {
        return false;
    }

    /**
     * These defaults return null, so a caller must first learn from this detector that it
     * recognises the input before asking it for a parser.
     */
    public HandParser createFileParser(Reader reader, File file) {
        return null;
    }

    public TournamentSummaryParser createTournamentSummaryParser(File file, Reader reader) throws IOException {
        return null;
    }

    public TournamentSummaryParser createTournamentSummaryParser(Reader reader) {
        return null;
    }
}
