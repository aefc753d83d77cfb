package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.HandParser;
import com.evlador.parser.model.Hand;

import java.io.File;
import java.io.Reader;

/**
 * Placeholder until PokerStars hand histories are parsed.
 */
public class PokerStarsHandParser extends HandParser {

    public PokerStarsHandParser(Reader reader, File file) {
        super(reader, file);
    }

    @Override
    public void readNextToken() {
        throw new UnsupportedOperationException("PokerStars hand parser not written yet");
    }

    @Override
    public Hand parseNextHand() {
        throw new UnsupportedOperationException("PokerStars hand parser not written yet");
    }
}
