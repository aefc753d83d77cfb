package com.evlador.parser;

import com.evlador.parser.model.TournamentSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tournament summaries of one network's summary file.
 */
public abstract class TournamentSummaryParser {

    private final File file;
    private int lineNumber;

    protected TournamentSummaryParser(File file) {
        this.file = file;
    }

    /**
     * The next summary of the input, or null when there is none left.
     */
    protected abstract TournamentSummary summaryDeclaration();

    /**
     * Every summary of the input, in order.
     */
    public List<TournamentSummary> parseSummaries() {
        List<TournamentSummary> summaries = new ArrayList<>();
        TournamentSummary summary;
        // The first null ends the list. A subclass must return null at the end of input, and
        // cannot use null for a summary it skips.
        while ((summary = summaryDeclaration()) != null) {
            summaries.add(summary);
        }
        return summaries;
    }

    protected void incrementLineNumber() {
        lineNumber++;
    }

    public File getFile() {
        return file;
    }
}
