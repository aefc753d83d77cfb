package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.model.TournamentSummary;

import java.io.File;
import java.io.Reader;

/**
 * Placeholder until PokerStars tournament summaries are parsed.
 */
public class PokerStarsTournamentSummaryParser extends TournamentSummaryParser {

    public PokerStarsTournamentSummaryParser(Reader reader, File file) {
        super(file);
    }

    @Override
    protected TournamentSummary summaryDeclaration() {
        throw new UnsupportedOperationException("PokerStars summary parser not written yet");
    }
}
