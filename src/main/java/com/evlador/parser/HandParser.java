package com.evlador.parser;

import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Result;
import com.evlador.parser.parsingsupport.exceptions.HandWithoutHeroException;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import com.evlador.parser.parsingsupport.tokens.Token;
import com.evlador.parser.parsingsupport.tokens.TokenType;
import com.evlador.parser.util.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the hands of one network's hand history, a line at a time: the network's tokenizer
 * ({@link #readNextToken}) gives each line a type, and {@link #parseNextHand} builds a hand from
 * its header on.
 */
public abstract class HandParser {

    private final BufferedReader reader;
    private final File file;
    private final StringBuilder handHistoryText = new StringBuilder();
    /**
     * Starts as UNKNOWN so that the first header search reads from the first line.
     */
    private Token nextToken = new Token(TokenType.UNKNOWN, "");
    private int lineNumber;

    /**
     * Set while the hand being read is dealt twice; the second run is then held in
     * runItTwiceSecondHand until the next parseNextHand call hands it out.
     */
    protected boolean isRunItTwice;
    /**
     * The run whose results the "collected" lines give: 0 or 1 after a run's showdown, -1 outside.
     */
    protected int showdownCurrentNumber = -1;
    protected final Map<Integer, List<Result>> showdownPlayerResultsMap = new HashMap<>();
    protected boolean clearRunItTwiceHand;
    protected Hand runItTwiceSecondHand;

    protected HandParser(Reader reader, File file) {
        this.reader = new BufferedReader(reader);
        this.file = file;
    }

    /**
     * Reads the next line and makes it the current token.
     */
    public abstract void readNextToken();

    /**
     * Parses the hand whose header is the current token; null for a hand that is skipped.
     */
    public abstract Hand parseNextHand() throws HandWithoutHeroException;

    /**
     * Every hand of the input, in order. A hand that cannot be read is skipped with a warning.
     */
    public List<Hand> parseHands() {
        List<Hand> hands = new ArrayList<>();
        while (true) {
            Token header = null;
            // While a second run is pending, no header is sought and the buffered text is kept, so
            // parseNextHand is called again to hand that run out.
            if (!isRunItTwice) {
                while (nextToken.getType() != TokenType.GAME_DECLARATION && nextToken.getType() != TokenType.EOF) {
                    readNextToken();
                }
                if (nextToken.getType() == TokenType.EOF) {
                    return hands;
                }
                header = nextToken;
                // A run-it-twice marker read while looking for this header belongs to a skipped hand.
                isRunItTwice = false;
                // The buffer is cleared for each hand, so it holds only this hand's text from its
                // header on.
                handHistoryText.setLength(0);
                handHistoryText.append(header.getText()).append(SystemUtils.LINE_SEPARATOR);
            }
            try {
                Hand hand = parseNextHand();
                if (hand != null) {
                    hands.add(hand);
                }
            } catch (RuntimeException | HandWithoutHeroException e) {
                // The line number is only as current as the subclass's incrementLineNumber calls.
                Log.warning("Skipped a hand in " + file + " at line " + lineNumber + ": " + e.getMessage());
            }
            // Compared by identity. If parsing did not move past the header, one more read keeps
            // the next search from finding the same header again. After a second run, header is
            // null and nothing is read.
            if (nextToken == header) {
                readNextToken();
            }
        }
    }

    protected Token getNextToken() {
        return nextToken;
    }

    protected void setNextToken(Token nextToken) {
        this.nextToken = nextToken;
    }

    /**
     * The next line of input, or null at its end.
     */
    protected String readNextLine() {
        try {
            return reader.readLine();
        } catch (IOException e) {
            // Wrapped in an unchecked exception so callers need no throws clause.
            throw new ParserException(e);
        }
    }

    protected void incrementLineNumber() {
        lineNumber++;
    }

    /**
     * The text of the hand being read, from its header on.
     */
    protected StringBuilder getHandHistoryText() {
        return handHistoryText;
    }

    /**
     * Reads until the current token has the type given; reads nothing when it already has.
     */
    protected void skipUntil(TokenType tokenType) {
        while (nextToken.getType() != tokenType) {
            readNextToken();
        }
    }

    public File getFile() {
        return file;
    }
}
