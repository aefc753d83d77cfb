/*
 * Turns a text hand history into Hand objects, one hand per call to parseNextHand. readNextToken
 * reads one line at a time, classifies it into a token and appends it to the hand history text.
 * The ring and tournament paths then read that token stream in a fixed order: header, table line,
 * seats, blinds and antes, dealt cards, actions up to the summary, the pot line and the summary
 * seat lines. Per-hand state is kept in fields and reset at the start of each hand: the hero name
 * marked on the seat lines, money the site added to the pot, and a flag for unreadable board
 * cards. When a hand is run twice, the second run is built together with the first and returned by
 * the next call.
 */
package com.evlador.parser.networks.betrivers;

import com.evlador.parser.HandParser;
import org.apache.commons.lang3.StringUtils;
import com.google.common.primitives.Ints;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Actions;
import com.evlador.parser.model.BigBlind;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.GiantBlind;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.HandBountyInfo;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.SmallBlind;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;
import com.evlador.parser.model.Tournament;
import com.evlador.parser.parsingsupport.Warner;
import com.evlador.parser.parsingsupport.exceptions.HandWithoutHeroException;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import com.evlador.parser.parsingsupport.exceptions.UnknownGameTypeException;
import com.evlador.parser.parsingsupport.tokens.Token;
import com.evlador.parser.parsingsupport.tokens.TokenType;
import com.evlador.parser.run_it_twice.RunItTwiceAdjuster;
import org.apache.commons.lang3.ArrayUtils;
import com.evlador.parser.util.CardUtils;
import com.evlador.parser.util.CustomNumberParser;
import com.evlador.parser.util.PositionUtils;
import com.evlador.parser.util.SystemUtils;

import java.io.EOFException;
import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

/**
 * Relies on the inherited token cursor (getNextToken/setNextToken) and on the inherited
 * run-it-twice fields. Every parsing step below reads the current token and leaves the cursor
 * where the next step expects it.
 */
public class BetRiversHandParser extends HandParser {

    /**
     * A line that contains any of these strings, at any position, starts a new hand.
     */
    private static final List<String> HAND_HISTORY_FILE_STARTS = Arrays.asList("BetRivers Poker");
    /**
     * Used for two things: to set the all-in flag on an action, and to cut the suffix off the
     * amount before it is parsed.
     */
    private static final String IS_ALL_IN_SUFFIX = " and is all-in";
    /**
     * Matched with contains rather than endsWith, so text after the cap wording still counts. The
     * amount is taken from the text in front of it.
     */
    private static final String HAS_REACHED_THE_CAP = " and has reached the ";

    /**
     * Collects warnings about unsupported game types. It is reset at the start of every hand.
     */
    private final Warner warner = new Warner();
    /**
     * Reset at the start of each parseNextHand call, so isNoHeroWarning reports only the most
     * recent hand.
     */
    private final Warner noHeroPlayerWarner = new Warner();
    private final BetRiversDateParser betRiversDateParser = new BetRiversDateParser();

    /**
     * Set by flop, turn or river when a street's cards cannot be read. The hand parsers check it
     * after the pot summary, clear it, and try the Board line to fill in the missing streets.
     */
    private volatile boolean cardsMissingError = false;

    /**
     * Fallback for header lines that have no " - " separator. The date text handed to the date
     * parser starts at the first match and runs to the end of the line.
     */
    private final Pattern datePattern = Pattern.compile("(\\d{4}/\\d{2}/\\d{2})");

    // A bare ": posts <amount>" line, optionally all-in.
    private static final Pattern PLAIN_POST = Pattern.compile("^.+: posts [^\\d\\s]*\\d[\\d.,]*( and is all-in)?$");

    // Cards printed directly after the amount of a call, bet or raise
    // ("calls 650FcQd") are stripped, keeping only the action and its amount.
    private static final Pattern CARDS_GLUED_TO_AMOUNT = Pattern.compile(
        "^(.+: (?:calls|bets|raises \\S+ to) \\D*\\d[\\d.,]*)"
            + "(?:[2-9TJQKA][cdhs])+(\\s*)$");

    /**
     * Set by playerDeclarations from the seat line marked [hero] and cleared at the start of each
     * hand. If it is still blank after the seats are read, the hand is skipped with a no-hero
     * warning.
     */
    private String detectedHeroName = null;
    /**
     * Site-added pot amount as returned by parseAmountInCents. It is stored as a game property
     * only when greater than zero.
     */
    private long pokerSiteAddOnPot = 0;

    public BetRiversHandParser(Reader reader, File file) {
        super(reader, file);
    }

    /**
     * True when the last hand parsed was dropped because no hero could be found.
     */
    public boolean isNoHeroWarning() {
        return noHeroPlayerWarner.isWarningGiven();
    }

    //CS OFF: CyclomaticComplexity
    @Override
    public void readNextToken() {
        // Once an EOF token has been produced, any further read throws a ParserException that
        // wraps an EOFException, so callers must stop at EOF.
        if (getNextToken().getType() == TokenType.EOF) {
            throw new ParserException(new EOFException());
        }
        String nextLineRaw = readNextLine();
        // replaceChars returns null for null input, so end of input still reaches the null checks
        // below as null.
        String nextLine = StringUtils.replaceChars(nextLineRaw, '\u00A0', ' ');
        if (nextLine != null) {
            // Runs before trim, so when the pattern matches, whitespace trailing the cards is
            // dropped along with them because only group 1 is kept.
            nextLine = CARDS_GLUED_TO_AMOUNT.matcher(nextLine).replaceFirst("$1");
        }
        // Counts the EOF read as a line too.
        incrementLineNumber();
        if (nextLine != null) {
            nextLine = nextLine.trim();
        }
        // The tests below run in order and the first match wins. For example, chat lines are
        // tested before the action markers, so a chat message that contains ": folds" is ignored
        // rather than read as a fold.
        TokenType tokenType;
        if (nextLine == null) {
            tokenType = TokenType.EOF;
            nextLine = "";
        } else if (isGameDeclarationLine(nextLine)) {
            tokenType = TokenType.GAME_DECLARATION;
        } else if (nextLine.startsWith("Table ID ")) {
            tokenType = TokenType.TABLE_DECLARATION;
        } else if (nextLine.startsWith("Seat ") && nextLine.contains(":") && StringUtils.isNumeric(StringUtils.substringBetween(nextLine, "Seat ", ":"))) {
            tokenType = TokenType.SEAT;
        } else if (nextLine.contains( " said, \"") || nextLine.contains(" has timed out") || nextLine.contains(" is disconnected") || nextLine.endsWith(": sits out")) {
            tokenType = TokenType.IGNORE;
        } else if (nextLine.contains(": posts small & big blinds ")) {
            tokenType = TokenType.SMALL_AND_BIG_BLIND;
        } else if (nextLine.contains(": posts small blind ")) {
            tokenType = TokenType.SMALL_BLIND;
        } else if (nextLine.contains(": posts big blind ")) {
            tokenType = TokenType.BIG_BLIND;
        } else if (nextLine.contains(": posts giant blind ")) {
            tokenType = TokenType.GIANT_BLIND;
        } else if (nextLine.contains(": posts the ante ")) {
            tokenType = TokenType.ANTE;
        } else if (PLAIN_POST.matcher(nextLine).matches()) {
            // A bare ": posts <amount>" with no blind type is a dead blind.
            tokenType = TokenType.DEAD_BLIND;
        } else if (nextLine.equals("*** HOLE CARDS ***")) {
            tokenType = TokenType.DEALING_DOWN_CARDS;
        } else if (nextLine.startsWith("*** PRE-FLOP ***")) {
            tokenType = TokenType.DEALING_PREFLOP;
        } else if (nextLine.startsWith("*** FLOP ***") || nextLine.startsWith("*** FIRST FLOP ***")) {
            // A single flop and the first of two flops share one token type and leave the
            // run-it-twice flag alone. readActions tells them apart later by their text.
            tokenType = TokenType.DEALING_FLOP;
        } else if (nextLine.startsWith("*** SECOND FLOP ***")) {
            // This is the run-it-twice flop
            tokenType = TokenType.DEALING_FLOP;
            isRunItTwice = true;
        } else if (nextLine.startsWith("*** TURN ***") || nextLine.startsWith("*** FIRST TURN ***")) {
            tokenType = TokenType.DEALING_TURN;
        } else if (nextLine.startsWith("*** SECOND TURN ***")) {
            // This is the run-it-twice turn
            tokenType = TokenType.DEALING_TURN;
            isRunItTwice = true;
        } else if (nextLine.startsWith("*** RIVER ***") || nextLine.startsWith("*** FIRST RIVER ***")) {
            tokenType = TokenType.DEALING_RIVER;
        } else if (nextLine.startsWith("*** SECOND RIVER ***")) {
            // This is the run-it-twice river
            tokenType = TokenType.DEALING_RIVER;
            isRunItTwice = true;
        } else if (nextLine.startsWith("*** SHOW DOWN ***") || nextLine.startsWith("*** SHOWDOWN ***")) {
            // A plain showdown ends any run-it-twice state, and the showdown index -1 keeps later
            // collect lines out of the per-run result map.
            isRunItTwice = false;
            showdownCurrentNumber = -1;
            tokenType = TokenType.SHOWDOWN;

        } else if (nextLine.startsWith("*** FIRST SHOW DOWN ***")) {
            // Showdown index 0 or 1 selects the list in showdownPlayerResultsMap that
            // getRemainingTokens fills from the collect lines that follow.
            isRunItTwice = true;
            showdownCurrentNumber = 0;
            tokenType = TokenType.SHOWDOWN;
        } else if (nextLine.startsWith("*** SECOND SHOW DOWN ***")) {
            isRunItTwice = true;
            showdownCurrentNumber = 1;
            tokenType = TokenType.SHOWDOWN;
        } else if (nextLine.startsWith("*** SUMMARY ***")) {
            tokenType = TokenType.SUMMARY;
            // Resetting the index here means collect lines in the summary are classified as
            // PLAYER_WINS, not as per-run PLAYER_COLLECTED.
            showdownCurrentNumber = -1;
        } else if (showdownCurrentNumber >= 0 && nextLine.indexOf(" collected ") > 3) {
            tokenType = TokenType.PLAYER_COLLECTED;
        } else if (nextLine.startsWith("Board [")) {
            tokenType = TokenType.BOARD;
            // The Board line also ends any numbered showdown.
            showdownCurrentNumber = -1;
        } else if (nextLine.startsWith("STP Added:")) {
            // Site-added pot money. resolveDealtCards reads it just before the dealt cards.
            tokenType = TokenType.POKERSITE_ADDS_TO_POT;
        } else if (nextLine.startsWith("Dealt to ")) {
            tokenType = TokenType.DEALT_TO_PLAYER;
        } else if (nextLine.contains(": folds")) {
            tokenType = TokenType.PLAYER_FOLDS;
        } else if (nextLine.contains(": calls ")) {
            tokenType = TokenType.PLAYER_CALLS;
        } else if (nextLine.endsWith(": checks")) {
            // endsWith rather than contains, so only lines that end with the check wording are
            // taken as checks.
            tokenType = TokenType.PLAYER_CHECKS;
        } else if (nextLine.contains(": bets ")) {
            tokenType = TokenType.PLAYER_BETS;
        } else if (nextLine.startsWith("Uncalled bet (")) {
            // Tested before raises and shows so that the returned-bet line is read as its own
            // token type.
            tokenType = TokenType.PLAYER_BET_RETURNED;
        } else if (nextLine.contains(": raises ")) {
            tokenType = TokenType.PLAYER_RAISES;
        } else if (nextLine.contains(": shows [") || nextLine.contains(" shows [")) {
            tokenType = TokenType.PLAYER_SHOWS;
        } else if (nextLine.contains(": mucks hand") || nextLine.contains(" mucks hand")) {
            tokenType = TokenType.PLAYER_MUCKS;           
        } else if (nextLine.contains(" collected ") && (nextLine.endsWith(" from pot") || nextLine.contains(" from side pot") || nextLine.endsWith(" from main pot"))) {
            tokenType = TokenType.PLAYER_WINS;
        } else if ((nextLine.contains(" wins ") || nextLine.contains("split the ")) && nextLine.contains("for eliminating ")) {
            tokenType = TokenType.PLAYER_WINS_BOUNTY;
        } else if (nextLine.contains(" cashed out the hand for ")) {
            tokenType = TokenType.PLAYER_CASHES_OUT;
        } else if (nextLine.equals("Hand cancelled")) {
            tokenType = TokenType.HAND_CANCELED;
        } else if (nextLine.startsWith("Total pot ") && nextLine.contains("| Rake ")) {
            tokenType = TokenType.POT_SUMMARY;
        } else {
            tokenType = TokenType.UNKNOWN;
        }

        // Every line is appended, including ignored and unknown ones, so the stored history text
        // matches the input after trimming. At EOF an empty line is appended.
        setNextToken(new Token(tokenType, nextLine));
        getHandHistoryText().append(nextLine).append(SystemUtils.LINE_SEPARATOR);
    }
    //CS ON

    private boolean isGameDeclarationLine(String nextLine) {
        // Containment check, so the marker may appear anywhere in the line.
        for (String handHistoryFileStart : HAND_HISTORY_FILE_STARTS) {
            if (nextLine.contains(handHistoryFileStart)) {
                return true;
            }
        }
        return false;
    }

    //CS OFF: CyclomaticComplexity
    @Override
    public Hand parseNextHand() throws HandWithoutHeroException {
        // At EOF there may still be a second run waiting to be returned, so null is returned only
        // when none is pending.
        if (getNextToken().getType() == TokenType.EOF && !isRunItTwice) {
            return null;
        }
        // These resets also run before a pending second run is returned, so warnings and the hero
        // name never carry over from the previous call.
        pokerSiteAddOnPot = 0;
        noHeroPlayerWarner.resetWarning();
        warner.resetWarning();
        detectedHeroName = null;

        // Set on the call that returned the second run. The following call drops that hand and its
        // per-run showdown results before a new hand is parsed.
        if (clearRunItTwiceHand) {
            runItTwiceSecondHand = null;
            clearRunItTwiceHand = false;
            showdownCurrentNumber = -1;
            showdownPlayerResultsMap.clear();
        }
        // isRunItTwice is still true after the tokenizer read a run-it-twice hand. The first run
        // was returned on the previous call, so the prebuilt second run is returned now without
        // reading any input.
        if (isRunItTwice) {
            clearRunItTwiceHand = true;
            isRunItTwice = false;
            return runItTwiceSecondHand;
        }
        // Anything other than a hand header at this point gives null instead of a hand.
        if (getNextToken().getType() != TokenType.GAME_DECLARATION) {
            return null;
        }

        String declaration = getNextToken().getText();
        // The spaces on both sides keep words that merely contain "Tournament" from choosing the
        // tournament path.
        boolean tournamentHand = declaration.contains(" Tournament ");
        if (tournamentHand) {
            return parseTournamentHand();
        } else {
            return parseRingGameHand();
        }
    }
    //CS ON

    private Hand parseRingGameHand() throws HandWithoutHeroException {
        String firstLine = getNextToken().getText();
        boolean homeGame = false;
        boolean zoomHand = false;
        // The number is read between the first "#" and the next ":", e.g. "#123456:" gives 123456.
        long gameNumber = parseGameNumber(firstLine);
        // A null result means the game type was rejected. tableGameType has already issued the
        // warning.
        TableDeclaration tableDeclarationTemp = tableGameType(firstLine);
        if (tableDeclarationTemp == null) {
            return null;
        }
        DateTime gameDate = parseGameDateTime(firstLine);
        skipUntil(TokenType.TABLE_DECLARATION);
        // With zoomHand false, this reads "(Play Money)" from the current token, so it has to run
        // after the cursor reaches the table line.
        boolean playMoney = isPlayMoney(zoomHand, firstLine);
        // Table name, seat count and button are all read from the same table line before the
        // cursor moves on to the seats.
        String tableName = tableName(zoomHand);
        TableSize maxPlayers = maxPlayersDeclaration(getNextToken().getText());
        int button = buttonDeclaration();
        skipUntil(TokenType.SEAT);
        // Stops at the first small blind, big blind, ante or cancellation. Along the way it
        // records detectedHeroName from the [hero] seat.
        SeatPlayer[] seatDeclarations = playerDeclarations();
        String playerName = detectedHeroName;
        if (StringUtils.isBlank(playerName)) {
            warnNoHero(gameNumber);
            return null;
        }
        // A cancellation can end either the seat section or the blind section, so it is checked
        // after each of them.
        if (getNextToken().getType() == TokenType.HAND_CANCELED) {
            return null;
        }
        List<PlayerAction> blinds = blindDeclarations(tableDeclarationTemp.getBigBlind());
        if (getNextToken().getType() == TokenType.HAND_CANCELED) {
            return null;
        }
        // Ante and the real seat count are known only now, so the table declaration is rebuilt.
        // The temporary one always carries ante 0 and ten seats.
        long ante = determineAnte(blinds);
        TableDeclaration tableDeclaration = new TableDeclaration(tableDeclarationTemp.getGameType(),
                tableDeclarationTemp.getBigBlind(), tableDeclarationTemp.getSmallBlind(), tableDeclarationTemp.getBigBet(), tableDeclarationTemp.getSmallBet(),
                ante, maxPlayers);

        // Positions depend on who posted which blind and on the button seat, so this must come
        // after blindDeclarations.
        PositionUtils.calculatePlayerPositions(seatDeclarations, blinds, button);
        dealingDownCards();

        Map<Player, Cards> cardsMap = new HashMap<>();
        // Also reads an optional site-added pot line before the dealt lines and stores its amount
        // in pokerSiteAddOnPot.
        resolveDealtCards(cardsMap);
        Player heroPlayer = new Player(PokerNetwork.BETRIVERS, playerName);
        Card[] heroHoleCards;
        if (cardsMap.containsKey(heroPlayer)) {
            heroHoleCards = cardsMap.get(heroPlayer).getCards();
        } else {
            heroHoleCards = null;
        }
        // A hero marked on the seats but without a Dealt to line is still treated as a missing
        // hero.
        if (heroHoleCards == null) {
            warnNoHero(gameNumber);
            return null;
        }

        // Consumes every token up to the summary header. For run-it-twice hands it also fills the
        // per-run showdown results.
        Actions actions = readActions(cardsMap);
        while (getNextToken().getType() != TokenType.SUMMARY) {
            readNextToken();
        }
        // Moves past the summary header to the first summary line, which is expected to be the pot
        // line.
        readNextToken();

        long totalPot = 0;
        long rake = 0;
        List<Long> pots = new ArrayList<>();
        long statedRake = 0;
        // Without a pot line, pot and rake stay 0 and the pot list stays empty.
        if (getNextToken().getType() == TokenType.POT_SUMMARY) {
            totalPot = BetRiversPotSplitter.parseTotalPot(getNextToken().getText());
            pots = BetRiversPotSplitter.parsePot(getNextToken().getText());
            rake = parseRake(getNextToken().getText());
            statedRake = rake;
            // Each run gets half of the stated amounts, e.g. total 1000 and rake 50 become 500 and
            // 25. statedRake keeps the full 50 so the two runs can split it below.
            if (isRunItTwice) {
                totalPot = totalPot / 2;
                rake = rake / 2;
                pots = RunItTwiceAdjuster.halvePots(pots);
            }
        }

        // Only one extra line is read, so the board is used only if it comes right after the pot
        // line.
        if (cardsMissingError && !actions.isRunItTwice()) {
            readNextToken();
            cardsMissingError = false;
            if (getNextToken().getType() == TokenType.BOARD) {
                Log.info("Using board to fix missing cards.");
                parseBoard(getNextToken().getText(), actions);
            }
        }

        // The summary seat lines add or replace shown and mucked cards, then the hero entry is set
        // to the dealt hole cards. This advances the cursor past the summary seats.
        cardsMap.putAll(extractCards(heroPlayer.getName(), heroHoleCards, seatDeclarations));
        GameProperties properties = new GameProperties();
        properties.put(GameProperties.Key.HOME_GAME, homeGame);
        properties.put(GameProperties.Key.FAST_FOLD, false);
        properties.put(GameProperties.Key.RUN_IT_TWICE, actions.isRunItTwice());
        if (pokerSiteAddOnPot > 0) {
            properties.put(GameProperties.Key.ADDED_TO_POT, pokerSiteAddOnPot);
        }

        // For a single run the first hand carries the whole rake and pot. For two runs the rake is
        // split below.
        long firstRunRake = rake;
        long firstRunPot = totalPot;
        if (actions.isRunItTwice()) {
            List<PlayerAction> secondRunPostriverActions =
                RunItTwiceAdjuster.makeRunItTwiceReturningBets(
                    actions, seatDeclarations, blinds);
            // Blinds are tagged with the header game number because both hands share these blind
            // objects and the second hand is numbered one higher.
            for (PlayerAction action : blinds) {
                action.setOriginalGameNumber(gameNumber);
            }
            // Whatever balanceRuns gives the first run, the second run gets the rest of the stated
            // rake, e.g. 50 stated and 26 for the first run leaves 24.
            firstRunRake = RunItTwiceAdjuster.balanceRuns(
                blinds, actions, secondRunPostriverActions,
                showdownPlayerResultsMap.get(0), statedRake);
            long secondRunRake = statedRake - firstRunRake;
            long secondRunPot = totalPot;
            // Uses the run-1 boards, the second-run post-river actions and the showdown 1 results.
            // It shares the seat, blind, preflop action, pot and card objects with the first hand.
            runItTwiceSecondHand =
                new Hand(PokerNetwork.BETRIVERS, gameNumber + 1, Tournament.NULL_TOURNAMENT, TableType.RING_GAMES, playMoney,
                    tableDeclaration, gameDate, tableName, seatDeclarations,
                    blinds, heroHoleCards, actions.getPreflopActions(),
                    actions.getFlop(1), actions.getPreturnPlayerActions(),
                    actions.getTurn(1), actions.getPreriverPlayerActions(),
                    actions.getRiver(1), secondRunPostriverActions,
                    showdownPlayerResultsMap.get(1), heroPlayer, secondRunRake,
                    secondRunPot, pots, cardsMap,
                    getHandHistoryText().toString(), properties, new ArrayList<>(), actions.isRunItTwice());
        }

        // When the tokenizer still marks the hand as run twice, results come from showdown 0,
        // because readActions drops the summary collect lines once a second run is seen.
        return new Hand(PokerNetwork.BETRIVERS, gameNumber, Tournament.NULL_TOURNAMENT,
                TableType.RING_GAMES, playMoney, tableDeclaration, gameDate, tableName, seatDeclarations,
                blinds, heroHoleCards, actions.getPreflopActions(), actions.getFlop(0),
                actions.getPreturnPlayerActions(), actions.getTurn(0), actions.getPreriverPlayerActions(),
                actions.getRiver(0), actions.getPostriverPlayerActions(),
                !isRunItTwice ? actions.getResultDeclarations() : showdownPlayerResultsMap.get(0), heroPlayer, firstRunRake,
                firstRunPot, pots, cardsMap, getHandHistoryText().toString(), properties, new ArrayList<>(), actions.isRunItTwice());
    }

    private boolean isPlayMoney(boolean zoomHand, String firstLine) {
        if (zoomHand) {
            String stakeLevels = StringUtils.substringBetween(firstLine, "(", ")");
            // Zoom branch: a first stake without a currency symbol counts as play money.
            return !BetRiversUtils.containsCurrencySymbol(stakeLevels.split("/")[0]);
        }
        String text = getNextToken().getText();
        // Otherwise the current token, the table line, decides.
        return text.contains("(Play Money)");
    }

    private DateTime parseGameDateTime(String text) {
        // Prefers the text after the last " - " in the header; otherwise the date pattern is used,
        // and if neither is found parsing fails with a ParserException.
        if (text.contains(" - ")) {
            return betRiversDateParser.parseGameDate(StringUtils.substringAfterLast(text, " - ").trim());
        }
        Matcher matcher = datePattern.matcher(text);
        if (matcher.find()) {
            int start = matcher.start();
            return betRiversDateParser.parseGameDate(text.substring(start));
        }
        throw new ParserException("Unable to parse game date from " + text);
    }

    private long parseRake(String text) {
        // Takes everything after the last "| Rake ", e.g. "Total pot 1,000 | Rake 50" passes "50"
        // to the amount parser.
        final String atRake = StringUtils.substringAfterLast(text, "| Rake ");

        return parseAmountInCents(atRake);
    }

    /**
     * Starts from the cards shown or mucked in the summary, then sets the hero's entry to the
     * dealt cards, so those win over any summary line for the hero.
     */
    private Map<Player, Cards> extractCards(String playerName, Card[] playerDownCards, SeatPlayer[] seatDeclarations) {
        Map<Player, Cards> cardsMap = createCardsMap(seatDeclarations);
        for (SeatPlayer seatDeclaration: seatDeclarations) {
            if (seatDeclaration.getPlayer().getName().equals(playerName)) {
                Cards cards = new Cards(playerDownCards);
                cardsMap.put(seatDeclaration.getPlayer(), cards);
            }
        }

        return cardsMap;
    }

    private Map<Player, Cards> createCardsMap(SeatPlayer[] seatDeclarations) {
        Map<Player, Cards> cardsMap = new HashMap<>();
        // Moves the cursor to the summary seat lines and reads every consecutive one, leaving the
        // cursor on the first line after them.
        skipUntil(TokenType.SEAT);
        while (getNextToken().getType() == TokenType.SEAT) {
            String seatLine = getNextToken().getText();
            // Only seat lines that reveal cards are used. The cards come from the last bracket
            // pair, e.g. "[Ah Kd]" gives Ah and Kd.
            if (seatLine.contains(" mucked [") || seatLine.contains(" showed [") || seatLine.contains(" mucked hand [")) {
                int seatNumber = Integer.parseInt(StringUtils.substringBetween(seatLine, "Seat ", ":"));
                // The seat number is matched against the seats declared at the top; a seat not
                // declared there is skipped.
                for (SeatPlayer seatDeclaration : seatDeclarations) {
                    if (seatDeclaration.getSeatNumber() == seatNumber) {
                        String[] strings = seatLine.substring(seatLine.lastIndexOf('[') + 1, seatLine.lastIndexOf(']')).split(" ");
                        Cards cards = CardUtils.toCards(strings);
                        cardsMap.put(seatDeclaration.getPlayer(), cards);
                        break;
                    }
                }
            }
            readNextToken();
        }
        return cardsMap;
    }

    //CS OFF: BooleanExpressionComplexity
    //CS OFF: NPathComplexity
    //CS OFF: CyclomaticComplexity
    //CS OFF: JavaNCSS
    private Hand parseTournamentHand() throws HandWithoutHeroException {
        String declaration = getNextToken().getText();
        boolean playMoney = BetRiversUtils.isPlayMoneyTournament(declaration);
        // The tournament number runs from " Tournament #" up to the next comma.
        String tournamentNumber = StringUtils.substringBetween(declaration, " Tournament #", ",");
        long gameNumber = parseGameNumber(declaration);
        // At most three pieces; only the first is used below, for the description.
        String[] parts = declaration.split(" - ", 3);
        DateTime gameDate = parseGameDateTime(declaration);
        TableDeclaration tableDeclarationTemp = tableGameType(declaration);
        if (tableDeclarationTemp == null) {
            return null;
        }
        // Everything after the first ", " in the text before the first " - ". Without ", " the
        // index is -1 and only the first character is dropped.
        String description = parts[0].substring(parts[0].indexOf(", ") + 2);
        skipUntil(TokenType.TABLE_DECLARATION);
        // Spaces become hyphens. A name still without a hyphen gets the tournament number in
        // front, e.g. table "5" in tournament 77 becomes "77-5".
        String tableName = tableName(false).replace(' ', '-');
        if (!tableName.contains("-") && !tableName.contains(" ")) {
            tableName = tournamentNumber + "-" + tableName;
        }
        TableSize maxPlayers = maxPlayersDeclaration(getNextToken().getText());
        // The tournament uses the same date, game type and seat count as the hand itself.
        Tournament tournament = new Tournament(gameDate, description, tournamentNumber, tableDeclarationTemp.getGameType(), maxPlayers);
        int button = buttonDeclaration();
        skipUntil(TokenType.SEAT);
        SeatPlayer[] seatDeclarations = playerDeclarations();
        String playerName = detectedHeroName;
        if (StringUtils.isBlank(playerName)) {
            warnNoHero(gameNumber);
            return null;
        }
        if (getNextToken().getType() == TokenType.HAND_CANCELED) {
            return null;
        }
        List<PlayerAction> blinds = blindDeclarations(tableDeclarationTemp.getBigBlind());
        if (getNextToken().getType() == TokenType.HAND_CANCELED) {
            return null;
        }
        long ante = determineAnte(blinds);
        TableDeclaration tableDeclaration = new TableDeclaration(
            tableDeclarationTemp.getGameType(),
            tableDeclarationTemp.getBigBlind(),
            tableDeclarationTemp.getSmallBlind(),
            tableDeclarationTemp.getBigBet(),
            tableDeclarationTemp.getSmallBet(), ante, maxPlayers);
        PositionUtils.calculatePlayerPositions(seatDeclarations, blinds, button);
        dealingDownCards();

        Map<Player, Cards> cardsMap = new HashMap<>();
        resolveDealtCards(cardsMap);
        Player heroPlayer = new Player(PokerNetwork.BETRIVERS, playerName);
        Card[] heroHoleCards;
        if (cardsMap.containsKey(heroPlayer)) {
            heroHoleCards = cardsMap.get(heroPlayer).getCards();
        } else {
            heroHoleCards = null;
        }
        if (heroHoleCards == null) {
            warnNoHero(gameNumber);
            return null;
        }

        Actions actions = readActions(cardsMap);
        while (getNextToken().getType() != TokenType.SUMMARY) {
            readNextToken();
        }
        readNextToken();

        long totalPot = 0;
        long rake = 0;
        List<Long> pots = new ArrayList<>();
        // Unlike ring games, the tournament amounts are not halved for run-it-twice and the rake
        // is not split between runs.
        if (getNextToken().getType() == TokenType.POT_SUMMARY) {
            totalPot = BetRiversPotSplitter.parseTotalPot(getNextToken().getText());
            pots = BetRiversPotSplitter.parsePot(getNextToken().getText());
            rake = parseRake(getNextToken().getText());
        }

        // The board fallback here runs whether or not the hand was run twice.
        if (cardsMissingError) {
            readNextToken();
            cardsMissingError = false;
            if (getNextToken().getType() == TokenType.BOARD) {
                Log.info("Using board to fix missing cards.");
                parseBoard(getNextToken().getText(), actions);
            }
        }

        cardsMap.putAll(extractCards(heroPlayer.getName(), heroHoleCards, seatDeclarations));
        // Bounty lines were gathered by readActions while it walked the tokens.
        List<HandBountyInfo> bounties = actions.getBountyInfo();

        // Tournament hands carry empty game properties and always pass false for run-it-twice.
        return new Hand(PokerNetwork.BETRIVERS, gameNumber, tournament, TableType.TOURNAMENTS, playMoney, tableDeclaration, gameDate,
            tableName, seatDeclarations, blinds,
            heroHoleCards, actions.getPreflopActions(), actions.getFlop(0),
            actions.getPreturnPlayerActions(), actions.getTurn(0),
            actions.getPreriverPlayerActions(), actions.getRiver(0),
            actions.getPostriverPlayerActions(), actions.getResultDeclarations(), heroPlayer, rake, totalPot, pots, cardsMap, getHandHistoryText().toString(),
            new GameProperties(), bounties, false);
    }
    //CS ON
    //CS ON
    //CS ON
    //CS ON

    private long determineAnte(List<PlayerAction> blinds) {
        // Dead-money antes are skipped and the largest live ante wins, e.g. posts of 25, 25 and 50
        // give 50.
        long ante = 0;
        for (PlayerAction blind : blinds) {
            if (blind.getActionType() == PlayerActionType.POSTS_ANTE && !blind.isDeadMoney()) {
                ante = Math.max(ante, blind.getAmount());
            }
        }
        return ante;
    }

    private Actions readActions(Map<Player, Cards> cardsMap) {
        // All tokens up to the summary are collected first and then walked once. Each street
        // marker switches the bucket that later actions go into.
        List<Token> tokens = getRemainingTokens();
        List<PlayerAction> preflopActions = new ArrayList<>();
        List<PlayerAction> preturnPlayerActions = new ArrayList<>();
        List<PlayerAction> preriverPlayerActions = new ArrayList<>();
        List<PlayerAction> postriverPlayerActions = new ArrayList<>();

        Map<Integer, Card[]> flops = new HashMap<>();
        Map<Integer, Card> turns = new HashMap<>();
        Map<Integer, Card> rivers = new HashMap<>();
        // Preflop actions go here until the first flop marker.
        List<PlayerAction> bucket = preflopActions;
        List<Result> resultDeclarations = new ArrayList<>();
        Street street = Street.PREFLOP;
        boolean runItTwice = false;
        List<HandBountyInfo> bountyInfo = new ArrayList<>();
        for (Token token : tokens) {
            if (token.getType() == TokenType.DEALING_FLOP) {
                bucket = preturnPlayerActions;
                // A single flop is stored for both runs so the second run can reuse it. "FIRST
                // FLOP" is stored for run 0 and marks the hand as run twice; any other flop marker
                // is run 1.
                if (token.getText().startsWith("*** FLOP ***")) {
                    flops.put(0, flop(token));
                    flops.put(1, flop(token));
                } else if (token.getText().startsWith("*** FIRST FLOP ***")) {
                    flops.put(0, flop(token));
                    runItTwice = true;
                } else {
                    flops.put(1, flop(token));
                }
                street = Street.FLOP;
            } else if (token.getType() == TokenType.DEALING_TURN) {
                // A single or first turn is stored for both runs; a second turn then replaces the
                // run-1 entry and marks the hand as run twice.
                if (token.getText().startsWith("*** TURN ***") || token.getText().startsWith("*** FIRST TURN ***")) {
                    turns.put(0, turn(token));
                    turns.put(1, turn(token));
                } else {
                    turns.put(1, turn(token));
                    runItTwice = true;
                }
                bucket = preriverPlayerActions;
                street = Street.TURN;
            } else if (token.getType() == TokenType.DEALING_RIVER) {
                // Once set, the flag stays true; a second river also sets it.
                if (!runItTwice) {
                    runItTwice = token.getText().startsWith("*** SECOND RIVER ***");
                }
                // "*** SECOND RIVER ***" does not contain "*** RIVER ***", so it falls into the
                // run-1 branch.
                if (token.getText().contains("*** RIVER ***") || token.getText().startsWith("*** FIRST RIVER ***")) {
                    rivers.put(0, river(token));
                } else {
                    rivers.put(1, river(token));
                }
                bucket = postriverPlayerActions;
                street = Street.RIVER;
            } else if (token.getType() == TokenType.PLAYER_WINS) {
                // Collect lines are ignored once the hand is known to run twice, because the
                // per-run showdown results replace them.
                if (!runItTwice) {
                    resultDeclarations.add(createResultDeclaration(token));
                }
            } else if (token.getType() == TokenType.PLAYER_WINS_BOUNTY) {
                bountyInfo.addAll(createBountyAction(token));
            } else if (token.getType() == TokenType.PLAYER_CASHES_OUT) {
                // Cash-out results are always kept, whether or not the hand runs twice.
                resultDeclarations.add(createCashesOutDeclaration(token));
            } else if (token.getType() != TokenType.DEALING_PREFLOP && token.getType() != TokenType.PLAYER_COLLECTED) {
                if (token.isPlayerAction()) {
                    bucket.add(parsePlayerAction(token, street, cardsMap));
                }
            }
        }
        return new Actions(preflopActions, preturnPlayerActions,
            preriverPlayerActions, postriverPlayerActions,
            bountyInfo, flops, turns, rivers, resultDeclarations, runItTwice);
    }

    private List<HandBountyInfo> createBountyAction(Token token) {
        String text = token.getText();
        // The eliminated name is taken after " for eliminating " and cut before " and their own
        // bounty" when that text is present.
        String eliminatedPlayerName = StringUtils.substringAfter(text, " for eliminating ");
        eliminatedPlayerName = StringUtils.substringBefore(eliminatedPlayerName, " and their own bounty");
        Player eliminatedPlayer = new Player(PokerNetwork.BETRIVERS, eliminatedPlayerName);
        List<HandBountyInfo> bounties = new ArrayList<>();
        // All listed winners get an equal share by integer division, e.g. 1000 split by three
        // gives 333 each and the leftover 1 goes to no one.
        if (text.contains(" split the ")) {
            String playerNames = StringUtils.substringBefore(text, " split the ");
            String[] split = playerNames.split(", ");
            String amountString = StringUtils.substringBetween(text, " split the ", " for eliminating ");
            long amount = parseAmountInCents(amountString);
            for (String playerName : split) {
                Player player = new Player(PokerNetwork.BETRIVERS, playerName);
                long splitAmount = amount / split.length;
                HandBountyInfo bountyInfo = new HandBountyInfo(player, splitAmount, eliminatedPlayer);
                bounties.add(bountyInfo);
            }
        } else {
            String playerName = StringUtils.substringBefore(text, " wins ");
            Player player = new Player(PokerNetwork.BETRIVERS, playerName);
            String amountString = StringUtils.substringBetween(text, " wins ", " for eliminating ");
            long amount = parseAmountInCents(amountString);
            HandBountyInfo bountyInfo = new HandBountyInfo(player, amount, eliminatedPlayer);
            bounties.add(bountyInfo);
        }
        return bounties;
    }

    private List<Token> getRemainingTokens() {
        List<Token> tokens = new ArrayList<>();
        // The null element never matches a token type, so the loop stops only at the summary.
        // Input that ends first makes readNextToken throw after the EOF token.
        while (tokenTypeIsNot(null, TokenType.SUMMARY)) {
            Token token = getNextToken();
            // Per-run results are recorded while the tokens are read, using the showdown index the
            // tokenizer set from the most recent numbered showdown header.
            if (isRunItTwice && token.getType() == TokenType.PLAYER_COLLECTED) {
                if (!showdownPlayerResultsMap.containsKey(showdownCurrentNumber)) {
                    showdownPlayerResultsMap.put(showdownCurrentNumber, new ArrayList<Result>());
                }
                showdownPlayerResultsMap.get(showdownCurrentNumber).add(createResultDeclaration(token));
            }
            tokens.add(token);
            readNextToken();
        }
        return tokens;
    }

    private Result createResultDeclaration(Token token) {
        String text = token.getText();
        // The name is everything before the first " collected "; the amount starts 11 characters
        // after the name, the length of " collected ", and ends at the last " from ".
        String playerName = text.substring(0, text.indexOf(" collected "));
        Player player = new Player(PokerNetwork.BETRIVERS, playerName);
        final int post = text.lastIndexOf(" from ");
        String amountText = text.substring(playerName.length() + 11, post);
        long amount = parseAmountInCents(amountText);
        final String description;
        // Side pots appear as "from side pot-2" or "from side pot 2".
        if (text.contains(" from main pot")) {
            description = "from main pot";
        } else if (text.contains(" from side pot-")) {
            int index = text.indexOf(" from side pot-") + 15;
            description = "from side pot " + text.substring(index, index + 1);
        } else if (text.contains(" from side pot ")) {
            int index = text.indexOf(" from side pot ") + 15;
            description = "from side pot " + text.substring(index).trim();
        } else if (text.contains("from side pot")) {
            description = "from side pot";
        } else {
            description = "";
        }
        return new Result(player, amount, description);
    }

    private Result createCashesOutDeclaration(Token token) {
        String cashedOutText = " cashed out the hand for ";
        String text = token.getText();
        String playerName = text.substring(0, text.indexOf(cashedOutText));
        Player player = new Player(PokerNetwork.BETRIVERS, playerName);
        String afterMarker = StringUtils.substringAfter(text, cashedOutText);
        // The amount ends at " | "; if that separator is absent, the whole rest of the line is
        // used.
        String amountString = StringUtils.substringBefore(afterMarker, " | ");
        long amount = parseAmountInCents(amountString);

        return new Result(player, amount, "cashed out the hand");
    }

    private String tableName(boolean zoomPoker) {
        String text = getNextToken().getText();
        final String cutCh;
        final String lastCut;
        // Uses straight apostrophes when the line has one, otherwise curly quotes. The name lies
        // between the first opening mark and the last closing mark.
        if (text.contains("'")) {
            cutCh = "'";
        } else {
            cutCh = "\u2018";
        }
        if (text.contains("'")) {
            lastCut = "'";
        } else {
            lastCut = "\u2019";
        }
        final String nameText = text.substring(text.indexOf(cutCh) + 1, text.lastIndexOf(lastCut));
        // For zoom tables, text from the last dot on is dropped; otherwise a trailing " fast" is
        // removed, e.g. "Oak fast" becomes "Oak".
        if (zoomPoker) {
            return StringUtils.substringBeforeLast(nameText, ".");
        } else {
            return StringUtils.removeEnd(nameText, " fast");
        }
    }

    private long parseGameNumber(String text) {
        // Takes the text between the first "#" and the next ":".
        return Long.parseLong(StringUtils.substringBetween(text, "#", ":"));
    }

    private Card[] flop(Token token) {
        String text = token.getText();
        // Joins bracket groups such as "[Ah Kd] [2c]" into one list, so the first three cards are
        // read from one bracket pair.
        if (text.contains("] [")) {
            text = text.replace("] [", " ");
        }
        String cardsText = StringUtils.substringBetween(text, "[", "]");
        String[] split = cardsText.split(" ");

        try {
            Card card1 = CardUtils.toCard(split[0]);
            Card card2 = CardUtils.toCard(split[1]);
            Card card3 = CardUtils.toCard(split[2]);
            return new Card[]{card1, card2, card3};
        } catch (Exception e) {
            cardsMissingError = true;
            Log.error("Flop cards missing: " + e.getMessage());
        }
        return null;
    }

    private Card turn(Token token) {
        String text = token.getText();
        // The card comes from the last bracket pair, e.g. "[Ah Kd 2c] [7s]" gives 7s.
        String afterBracket = StringUtils.substringAfterLast(text, "[");
        String cardString = StringUtils.substringBefore(afterBracket, "]");
        try {
            return CardUtils.toCard(cardString);
        } catch (Exception e) {
            cardsMissingError = true;
            Log.error("Turn card missing: " + e.getMessage());
        }
        return null;
    }

    private Card river(Token token) {
        String text = token.getText();
        // Same last-bracket rule as the turn; a failure again sets the missing-cards flag and
        // returns null.
        String afterBracket = StringUtils.substringAfterLast(text, "[");
        String cardString = StringUtils.substringBefore(afterBracket, "]");
        try {
            return CardUtils.toCard(cardString);
        } catch (Exception e) {
            cardsMissingError = true;
            Log.error("River card missing: " + e.getMessage());
        }
        return null;
    }

    private boolean tokenTypeIsNot(TokenType... tokenTypes) {
        // True when the current token's type is not among the given types.
        return !ArrayUtils.contains(tokenTypes, getNextToken().getType());
    }

    //CS OFF: NPathComplexity
    //CS OFF: CyclomaticComplexity
    private PlayerAction parsePlayerAction(Token token, Street street, Map<Player, Cards> cardsMap) {
        String text = token.getText();
        TokenType tokenType = token.getType();
        // Both flags are worked out once from the full line and passed to every action built
        // below.
        final boolean isAllIn = text.endsWith(IS_ALL_IN_SUFFIX);
        final boolean capped = text.contains(HAS_REACHED_THE_CAP);
        Player player;
        int pos;
        switch (tokenType) {
            case PLAYER_FOLDS:
                pos = text.indexOf(": folds");
                player = new Player(PokerNetwork.BETRIVERS, text.substring(0, pos));
                return new PlayerAction(player, PlayerActionType.FOLDS, 0, street, isAllIn, capped);
            case PLAYER_CALLS:
                pos = text.indexOf(": calls ");
                String playerName = text.substring(0, pos);
                // Skips the name and ": calls " (8 characters), e.g. "Ann: calls 650 and is
                // all-in" leaves "650 and is all-in".
                String amountStuff = text.substring(playerName.length() + 8);
                long amount = parseAmountFromPlayerAction(amountStuff);
                player = new Player(PokerNetwork.BETRIVERS, playerName);
                return new PlayerAction(player, PlayerActionType.CALLS, amount, street, isAllIn, capped);
            case PLAYER_CHECKS:
                // The name is the line without its last 8 characters, the length of ": checks".
                player = new Player(PokerNetwork.BETRIVERS, text.substring(0, text.length() - 8));
                return new PlayerAction(player, PlayerActionType.CHECKS, 0, street, isAllIn, capped);
            case PLAYER_BETS:
                pos = text.indexOf(": bets ");
                playerName = text.substring(0, pos);
                player = new Player(PokerNetwork.BETRIVERS, playerName);
                // Skips the name and ": bets " (7 characters).
                amountStuff = text.substring(playerName.length() + 7);
                amount = parseAmountFromPlayerAction(amountStuff);
                return new PlayerAction(player, PlayerActionType.BETS, amount, street, isAllIn, capped);
            case PLAYER_RAISES:
                pos = text.indexOf(": raises ");
                playerName = text.substring(0, pos);
                player = new Player(PokerNetwork.BETRIVERS, playerName);
                amountStuff = text.substring(playerName.length() + 9);
                // The amount is the raise-to total after the last " to ", e.g. "Ann: raises 200 to
                // 600" gives 600.
                String toAmountString = StringUtils.substringAfterLast(amountStuff, " to ");
                amount = parseAmountFromPlayerAction(toAmountString);
                return new PlayerAction(player, PlayerActionType.RAISES_TO, amount, street, isAllIn, capped);
            case PLAYER_SHOWS:
                if (text.contains(": shows [")) {
                    pos = text.indexOf(": shows [");
                    player = new Player(PokerNetwork.BETRIVERS, text.substring(0, pos));
                } else {
                    pos = text.indexOf(" shows [");
                    player = new Player(PokerNetwork.BETRIVERS, text.substring(0, pos));
                }
                final String description;
                // The description is the text after the first " for ", or else the text inside the
                // last parentheses. It is empty when neither exists or the brackets are in the
                // wrong order.
                if (text.contains(" for ")) {
                    description = StringUtils.substringAfter(text, " for ").trim();
                } else if (text.contains("(") && text.contains(")")) {
                    int openingBracketPos = text.lastIndexOf('(');
                    int closingBracketPos = text.lastIndexOf(')');
                    description = closingBracketPos > openingBracketPos
                        ? text.substring(openingBracketPos + 1, closingBracketPos)
                        : "";
                } else {
                    description = "";
                }

                String cardsString = StringUtils.substringBetween(text, "shows [", "]");
                // Shown cards replace any earlier entry for that player in the shared card map.
                if (cardsString != null && !StringUtils.isBlank(cardsString)) {
                    cardsMap.put(player, new Cards(toCards(cardsString)));
                }

                return new PlayerAction(player, PlayerActionType.SHOWS, 0, street, description, isAllIn, capped);
            case PLAYER_MUCKS:
                if (text.contains(": mucks hand")) {
                    pos = text.indexOf(": mucks hand");
                    player = new Player(PokerNetwork.BETRIVERS, text.substring(0, pos));
                } else {
                    pos = text.indexOf(" mucks hand");
                    player = new Player(PokerNetwork.BETRIVERS, text.substring(0, pos));
                }
                return new PlayerAction(player, PlayerActionType.MUCKS, 0, street, isAllIn, capped);
            case PLAYER_BET_RETURNED:
                // "Uncalled bet (1,600) returned to PlayerName" is recorded as a
                // negative bet by that player.
                String returnedToMarker = " returned to ";
                pos = text.indexOf(returnedToMarker);
                String playerNameReturnedTo = text.substring(pos + returnedToMarker.length());
                player = new Player(PokerNetwork.BETRIVERS, playerNameReturnedTo);
                // Ends one character before " returned to ", which drops the closing parenthesis,
                // e.g. "(1,600)" leaves "1,600".
                String amountText = text.substring("Uncalled bet (".length(), pos - 1);
                amount = -parseAmountInCents(amountText);
                // Never flagged all-in or capped, and recorded on the street where the line
                // appears.
                return new PlayerAction(player, PlayerActionType.BETS, amount, street, false, false);
            default:
                throw new IllegalStateException("Don't know how to parse player action " + tokenType);
        }
    }
    //CS ON
    //CS ON

    private long parseAmountFromPlayerAction(String amountText) {
        final long amount;
        // The all-in suffix is checked first; otherwise the amount is cut before the cap wording
        // when it appears anywhere.
        if (amountText.endsWith(IS_ALL_IN_SUFFIX)) {
            amount = parseAmountInCents(StringUtils.substringBefore(amountText, IS_ALL_IN_SUFFIX));
        } else if (amountText.contains(HAS_REACHED_THE_CAP)) {
            amount = parseAmountInCents(StringUtils.substringBefore(amountText, HAS_REACHED_THE_CAP));
        } else {
            amount = parseAmountInCents(amountText);
        }
        return amount;
    }

    private void dealingDownCards() {
        // Leaves the cursor on the first line after the hole-cards header, where the optional
        // site-added pot line or the dealt lines begin.
        skipUntil(TokenType.DEALING_DOWN_CARDS);
        readNextToken();
    }

    private void warnNoHero(long gameNumber) {
        // Uses its own warner, so only missing-hero warnings are reported through isNoHeroWarning.
        noHeroPlayerWarner.warn(
            "No hero player found in " + getFile() + " game " + gameNumber + ": no line deals "
                + "cards to the hero. Either the hand history is in a language other than "
                + "English, which is not supported (set BetRivers' hand history language to "
                + "English), or the hand was not played from this account (data-mined or "
                + "purchased hands are not supported).");
    }

    private String resolveDealtCards(Map<Player, Cards> cardsMap) {
        pokerSiteAddOnPot = 0;
        // The site-added pot line comes before the dealt lines; its amount is the text after the
        // first ": ".
        if (getNextToken().getType() == TokenType.POKERSITE_ADDS_TO_POT) {
            String addsLine = getNextToken().getText();
            String value = addsLine.substring(addsLine.indexOf(": ") + 2);
            pokerSiteAddOnPot = parseAmountInCents(value);
            readNextToken();
        }

        List<Token> dealtTokens = new ArrayList<>();
        // Reads only consecutive dealt lines, leaving the cursor on the first line after them,
        // where readActions starts.
        while (getNextToken().getType() == TokenType.DEALT_TO_PLAYER) {
            dealtTokens.add(getNextToken());
            readNextToken();
        }

        String heroName = null;
        for (Token token : dealtTokens) {
            String dealtText = token.getText();
            // The name lies between "Dealt to " and " [", and the cards between the first "[" and
            // the next "]".
            String name = StringUtils.substringBetween(dealtText, "Dealt to ", " [");
            if (name != null) {
                String cardsString = StringUtils.substringBetween(dealtText, "[", "]");
                if (cardsString != null) {
                    Player player = new Player(PokerNetwork.BETRIVERS, name);
                    cardsMap.put(player, new Cards(toCards(cardsString)));
                }
                // The first dealt name is returned.
                if (heroName == null) {
                    heroName = name;
                }
            }
        }
        return heroName;
    }

    private Card[] heroHoleCards(String heroName) throws HandWithoutHeroException {
        Card[] cards = null;
        for (Token token : getHandHistoryTokens()) {
            if (token.getType() == TokenType.DEALT_TO_PLAYER) {
                String dealtText = token.getText();
                String name = StringUtils.substringBetween(dealtText, "Dealt to ", " [");
                if (heroName.equals(name)) {
                    String cardsString = StringUtils.substringBetween(dealtText, "[", "]");
                    if (cardsString != null) {
                        cards = toCards(cardsString);
                    }
                }
            }
        }
        if (cards == null || cards.length == 0) {
            throw new HandWithoutHeroException("No hero hand given for: " + heroName);
        }
        return cards;
    }

    private List<Token> getHandHistoryTokens() {
        return Collections.emptyList();
    }

    private Card[] toCards(String cardsText) {
        // Splits on runs of whitespace after trimming, so "Ah  Kd" still gives two cards.
        String[] cardStrings = cardsText.trim().split("\\s+");
        Card[] cards = new Card[cardStrings.length];

        for (int i = 0; i < cardStrings.length; i++) {
            cards[i] = CardUtils.toCard(cardStrings[i]);
        }

        return cards;
    }

    private long parseAmountInCents(String amount) {
        // Amounts in rupees carry an "Rs." prefix.
        String corrected = StringUtils.removeStart(amount, "Rs.");
        // Every amount in this class is parsed here, so the prefix handling applies to stacks,
        // blinds, actions, pots and bounties alike.
        return CustomNumberParser.parse(corrected);
    }

    private List<PlayerAction> blindDeclarations(long tableBigBlind) {
        List<PlayerAction> blinds = new ArrayList<>();
        // The current token is handled before the first check, so the first post is read even
        // though it is already under the cursor. Lines of other types are simply skipped.
        do {
            if (getNextToken().getType() == TokenType.BIG_BLIND) {
                String text = getNextToken().getText();

                String marker = ": posts big blind ";
                int pos = text.indexOf(marker);
                String playerName = text.substring(0, pos);
                Player player = new Player(PokerNetwork.BETRIVERS, playerName);
                text = text.substring(playerName.length() + marker.length());
                // Only the trailing all-in suffix is recognised; it is removed before the amount
                // is parsed.
                boolean allIn = text.endsWith(" and is all-in");
                long amountInCents = parseAmountInCents(StringUtils.removeEnd(text, " and is all-in"));
                blinds.add(new BigBlind(player, amountInCents, allIn));
            } else if (getNextToken().getType() == TokenType.SMALL_BLIND) {
                String text = getNextToken().getText();
                String marker = ": posts small blind ";
                int pos = text.indexOf(marker);
                String playerName = text.substring(0, pos);
                Player player = new Player(PokerNetwork.BETRIVERS, playerName);
                text = text.substring(playerName.length() + marker.length());
                boolean allIn = text.endsWith(" and is all-in");
                long amountInCents = parseAmountInCents(StringUtils.removeEnd(text, " and is all-in"));
                blinds.add(new SmallBlind(player, amountInCents, allIn));
            } else if (getNextToken().getType() == TokenType.SMALL_AND_BIG_BLIND) {
                String text = getNextToken().getText();
                String marker = ": posts small & big blinds ";
                int pos = text.indexOf(marker);
                String playerName = text.substring(0, pos);
                Player player = new Player(PokerNetwork.BETRIVERS, playerName);
                text = text.substring(playerName.length() + marker.length());
                boolean allIn = text.endsWith(" and is all-in");
                long amountInCents = parseAmountInCents(StringUtils.removeEnd(text, " and is all-in"));
                // The big-blind part is the table big blind when that is known and smaller than
                // the post, otherwise two thirds. E.g. 150 with table big blind 100 gives big 100
                // and small 50; 150 with no table big blind gives 150 - 50 = 100 and 50.
                long bigBlindPart = (tableBigBlind > 0 && (tableBigBlind < amountInCents))
                        ? tableBigBlind
                        : (amountInCents - (amountInCents / 3));
                // Only the big-blind part carries the all-in flag.
                blinds.add(new SmallBlind(player, amountInCents - bigBlindPart, false));
                blinds.add(new BigBlind(player, bigBlindPart, allIn));
            } else if (getNextToken().getType() == TokenType.ANTE) {
                String text = getNextToken().getText();
                String marker = ": posts the ante ";
                int pos = text.indexOf(marker);
                String playerName = text.substring(0, pos);
                Player player = new Player(PokerNetwork.BETRIVERS, playerName);
                text = text.substring(playerName.length() + marker.length());
                // Only the first word after the marker is parsed, so text after the amount is
                // ignored. Antes are never flagged all-in.
                long amountInCents = parseAmountInCents(text.split(" ")[0]);
                blinds.add(new PlayerAction(player, PlayerActionType.POSTS_ANTE, amountInCents, Street.PREFLOP, false, false));
            } else if (getNextToken().getType() == TokenType.GIANT_BLIND) {
                String text = getNextToken().getText();
                String marker = ": posts giant blind ";
                int pos = text.indexOf(marker);
                String playerName = text.substring(0, pos);
                Player player = new Player(PokerNetwork.BETRIVERS, playerName);
                text = text.substring(playerName.length() + marker.length());
                boolean allIn = text.endsWith(" and is all-in");
                long amountInCents = parseAmountInCents(StringUtils.removeEnd(text, " and is all-in"));
                blinds.add(new GiantBlind(player, amountInCents, allIn));
            } else if (getNextToken().getType() == TokenType.DEAD_BLIND) {
                String text = getNextToken().getText();
                String marker = ": posts ";
                // The name ends at the last ": posts ", so a name that itself contains that text
                // stays whole.
                String playerName = text.substring(0, text.lastIndexOf(marker));
                Player player = new Player(PokerNetwork.BETRIVERS, playerName);
                text = text.substring(playerName.length() + marker.length());
                boolean allIn = text.endsWith(" and is all-in");
                long amountInCents = parseAmountInCents(StringUtils.removeEnd(text, " and is all-in"));
                // Split the post into a live part (the giant blind if one was
                // posted, otherwise the table big blind) and the rest as dead money.
                long knownGiantBlind = 0;
                for (PlayerAction blind : blinds) {
                    if (blind.getActionType() == PlayerActionType.POSTS_GIANT_BLIND) {
                        knownGiantBlind = Math.max(knownGiantBlind, blind.getAmount());
                    }
                }
                // E.g. table big blind 100 and a post of 150 give 100 live and 50 dead. A post of
                // 50 is below the top blind, so all 50 is dead and carries the all-in flag.
                long topBlind = knownGiantBlind > 0 ? knownGiantBlind : tableBigBlind;
                long livePart = 0;
                if (topBlind > 0 && amountInCents >= topBlind) {
                    livePart = topBlind;
                }
                if (amountInCents > livePart) {
                    // The dead part is added before the live blind, keeping that order in the
                    // list.
                    blinds.add(PlayerAction.deadMoney(
                            player, amountInCents - livePart, livePart == 0 && allIn));
                }
                if (livePart > 0) {
                    blinds.add(knownGiantBlind > 0
                            ? new GiantBlind(player, livePart, allIn)
                            : new BigBlind(player, livePart, allIn));
                }
            }
            // Stops on the hole-cards header or a cancellation, leaving the cursor there for the
            // caller.
            readNextToken();
        } while (getNextToken().getType() != TokenType.DEALING_DOWN_CARDS
                && getNextToken().getType() != TokenType.HAND_CANCELED);

        return deadSmallBlindsAreDeadMoney(blinds);
    }

    /**
     * Keeps the first small blind posted by a player who did not also post the
     * big blind; every later such small blind becomes dead money.
     */
    private static List<PlayerAction> deadSmallBlindsAreDeadMoney(List<PlayerAction> blinds) {
        // Players whose post was split into both blinds are counted here, so their small-blind
        // part never counts as a second small blind.
        Set<Player> postedBigBlind = new HashSet<>();
        for (PlayerAction blind : blinds) {
            if (blind.getActionType() == PlayerActionType.POSTS_BIG_BLIND) {
                postedBigBlind.add(blind.getPlayer());
            }
        }
        List<PlayerAction> revised = new ArrayList<>(blinds.size());
        boolean liveSmallBlindSeen = false;
        // List order decides: with A posting small, B big and C small, C's small blind becomes
        // dead money and keeps C's all-in flag.
        for (PlayerAction blind : blinds) {
            if (blind.getActionType() == PlayerActionType.POSTS_SMALL_BLIND
                    && !postedBigBlind.contains(blind.getPlayer())) {
                if (liveSmallBlindSeen) {
                    revised.add(PlayerAction.deadMoney(
                            blind.getPlayer(), blind.getAmount(), blind.isAllIn()));
                    continue;
                }
                liveSmallBlindSeen = true;
            }
            revised.add(blind);
        }
        return revised;
    }

    private TableDeclaration tableGameType(String text) {
        GameType gameType;
        try {
            // An unsupported game gives a warning with the file path, when there is one, and a
            // null result instead of an exception.
            gameType = parseGameType(text);
        } catch (UnknownGameTypeException e) {
            warner.warn(e.getMessage() + (getFile() == null ? "" : " in " + getFile().getAbsolutePath()));
            return null;
        }
        final String blindText;
        // The stakes are found by walking back from the first currency suffix in the line to its
        // opening bracket.
        if (text.contains(" USD)")) {
            blindText = findBlindText(text, " USD)");
        } else if (text.contains(" EUR)")) {
            blindText = findBlindText(text, " EUR)");
        } else if (text.contains(" INR)")) {
            blindText = findBlindText(text, " INR)");
        } else {
            // Without a known currency suffix, up to 4 parenthesized groups are scanned. The first
            // group with a slash whose first stake is numeric is taken, allowing one leading
            // currency character and ignoring separators. If none qualifies, the last slash group
            // seen is used.
            int start = -1;
            int count = 0;
            String slashGroupText = "";
            do {
                start = text.indexOf('(', start + 1);
                int end = text.indexOf(')', start + 1);
                String test = text.substring(start, end);
                if (test.contains("/")) {
                    slashGroupText = test.substring(1);
                    String[] split = slashGroupText.split("/", 2);
                    // Spaces, commas and dots are removed, and one leading non-digit is dropped,
                    // e.g. "$0.50" becomes "050", which is numeric.
                    String numberTestString = split[0].replaceAll(" ", "").replaceAll(",", "").replace(".", "");
                    if (!Character.isDigit(numberTestString.charAt(0))) {
                        numberTestString = numberTestString.substring(1);
                    }
                    if (StringUtils.isNumeric(numberTestString)) {
                        break;
                    }
                } else {
                    start += 1;
                }
                count += 1;
            } while (count < 4);
            blindText = slashGroupText;
        }
        // Text after " - " inside the stakes group is cut off before the split on "/".
        String blindsText = blindText.contains(" - ") ? StringUtils.substringBefore(blindText, " - ") : blindText;
        String[] bets = blindsText.split("/");
        final long smallBet;
        final long bigBet;
        final long smallBlind;
        final long bigBlind;
        // In limit games the two stakes are the small and big bets, and the big blind is set to
        // the small bet with no small blind; e.g. "2/4" gives big blind equal to the parsed "2".
        if (gameType == GameType.LIMIT_TEXAS_HOLDEM) {
            smallBet = parseAmountInCents(bets[0]);
            bigBet = parseAmountInCents(bets[1]);
            smallBlind = 0;
            bigBlind = smallBet;
        } else {
            smallBet = 0;
            bigBet = 0;
            smallBlind = parseAmountInCents(bets[0]);
            bigBlind = parseAmountInCents(bets[1]);
        }
        // Ante 0 and ten seats are placeholders that both hand parsers replace once the blinds and
        // the table line have been read.
        return new TableDeclaration(gameType, bigBlind, smallBlind, bigBet, smallBet, 0, TableSize.TEN_PLAYERS);
    }

    private String findBlindText(String text, String ending) {
        int end = text.indexOf(ending);
        int count = 0;
        // Starts three characters before the ending and widens the window one character to the
        // left per pass. E.g. "(1/2 USD)" reads "1/2", then "(1/2", and returns "1/2".
        int start = end - 3;
        // Walk back from the currency ending to the opening bracket of the stakes.
        do {
            count++;
            String test = text.substring(start, end);
            if (test.startsWith("(")) {
                return test.substring(1);
            }
            // Reaching index 0, or 30 passes without an opening bracket, returns the whole line
            // instead of just the stakes.
            if (--start == 0) {
                return text;
            }
        } while (count < 30);
        return text;
    }

    //CS OFF: BooleanExpressionComplexity
    private GameType parseGameType(String text) {
        // Mixed and unsupported formats are rejected before any match is tried.
        if (text.contains("6+ Hold\u2019em")) {
            throw new UnknownGameTypeException("Unsupported game type: 6+ Hold'em");
        } else if (text.contains("Mixed Hold'em")) {
            throw new UnknownGameTypeException("Unsupported game type: Mixed Hold'em");
        } else if (text.contains("Mixed NLH/PLO")) {
            throw new UnknownGameTypeException("Unsupported game type: Mixed NLH/PLO");
        } else if (text.contains("8-Game")) {
            throw new UnknownGameTypeException("Unsupported game type: 8-Game");
        } else if (text.contains("HORSE")) {
            throw new UnknownGameTypeException("Unsupported game type: HORSE");
        }
        String gameTypeString = getGameTypeString(text);

        // Cap games are tested before plain no-limit because the no-limit test would match them
        // too.
        if (text.contains(" Cap ") && (text.contains("Hold\u2019em No Limit") || text.toUpperCase(Locale.ENGLISH).contains("ALL-IN POKER"))) {
            return GameType.CAP_NO_LIMIT_HOLDEM;
        } else if (text.contains("Hold") && text.contains("No Limit")) {
            return GameType.NO_LIMIT_TEXAS_HOLDEM;
        } else if (text.contains("Hold\u2019em Pot Limit") || text.contains("Hold'em Pot Limit")) {
            return GameType.POT_LIMIT_HOLDEM;
        } else if (text.contains("Hold\u2019em Limit") || text.contains("Hold'em Limit")) {
            return GameType.LIMIT_TEXAS_HOLDEM;
        } else if (text.contains("6 Card Omaha Hi/Lo")) {
            return GameType.HI_LO_POT_LIMIT_OMAHA_6;
        } else if (text.contains("5 Card Omaha Hi/Lo")) {
            return GameType.HI_LO_POT_LIMIT_OMAHA_5;
        } else if (text.contains("Omaha Hi/Lo Limit") || text.contains("Omaha Hi/Lo Pot Limit")) {
            return GameType.HI_LO_LIMIT_OMAHA;
        } else if (text.contains("5 Card Omaha Pot Limit")) {
            return GameType.POT_LIMIT_OMAHA_5;
        } else if (text.contains("5 Card Omaha No Limit")) {
            return GameType.NO_LIMIT_OMAHA_5;
        } else if (text.contains("6 Card Omaha Pot Limit")) {
            return GameType.POT_LIMIT_OMAHA_6;
        } else if (text.contains("Courchevel Pot Limit")) {
            return GameType.POT_LIMIT_OMAHA_COURCHEVEL;
        } else if (text.contains("Courchevel Hi/Lo")) {
            return GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL;
        } else if (text.contains("Omaha Pot Limit")) {
            return GameType.POT_LIMIT_OMAHA;
        } else if (text.contains("Omaha No Limit")) {
            return GameType.NO_LIMIT_OMAHA;
        } else if (text.contains("Omaha Hi/Lo No Limit")) {
            return GameType.HI_LO_NO_LIMIT_OMAHA;
        } else {
            // The game type text is used only to name the format in the error message.
            throw new UnknownGameTypeException("Unsupported game type: " + gameTypeString);
        }
    }
    //CS ON

    private String getGameTypeString(String text) {
        // Takes the text between ": " and the first parenthesis. For tournaments it returns the
        // last word when there is no " - ", otherwise the text between ", " and " - " without its
        // first word.
        String gameTypeText = text.contains(" (")
            ? StringUtils.substringBetween(text, ": ", " (").trim()
            : StringUtils.substringBetween(text, ": ", "(").trim();
        if (gameTypeText.contains("Tournament #")) {
            if (!gameTypeText.contains(" - ")) {
                return StringUtils.substringAfterLast(gameTypeText, " ");
            }            
            gameTypeText = StringUtils.substringBetween(gameTypeText, ", ", " - ");
            gameTypeText = StringUtils.substringAfter(gameTypeText, " ");
        }
        return gameTypeText;
    }

    private int buttonDeclaration() {
        String text = getNextToken().getText();
        // E.g. "Seat #4 is the button" gives 4; seat 1 is assumed when the button text is missing.
        String afterSeatNumber = StringUtils.substringBetween(text, "Seat #", " is the button");
        if (StringUtils.isBlank(afterSeatNumber)) {
            return 1;
        }
        return Integer.parseInt(afterSeatNumber);
    }

    private TableSize maxPlayersDeclaration(String text) {
        // Looks for "-Max" first and then "-max", taking the last word before it, e.g. "6-Max"
        // gives 6. A non-numeric value falls back to ten seats.
        String beforeMax = StringUtils.substringBefore(text, "-Max");
        if (!text.contains("-Max")) {
            beforeMax = StringUtils.substringBefore(text, "-max");
        }
        String maxString = StringUtils.substringAfterLast(beforeMax, " ");
        Integer maxPlayers = Ints.tryParse(maxString);
        if (maxPlayers == null) {
            return TableSize.TEN_PLAYERS;
        } else {
            return TableSize.valueOf(maxPlayers);
        }
    }

    private SeatPlayer[] playerDeclarations() {
        List<SeatPlayer> playerDeclarations = new ArrayList<>();
        // Seats are read until the first small blind, big blind, ante or cancellation, so every
        // seat line must come before the posts.
        while (tokenTypeIsNot(TokenType.SMALL_BLIND, TokenType.BIG_BLIND, TokenType.ANTE, TokenType.HAND_CANCELED)) {
            if (getNextToken().getType() == TokenType.SEAT) {
                String text = getNextToken().getText();
                // E.g. "Seat 3: Ann (1,500 in chips) [hero]": the chips text ends at " in chips",
                // found case-insensitively, and starts after the last "(" in front of it.
                int chipsEnd = text.toLowerCase(Locale.ENGLISH).indexOf(" in chips");
                int chipsStart = text.lastIndexOf('(', chipsEnd) + 1;
                int colonPos = text.indexOf(':');
                // The seat number starts at index 5, just after "Seat ".
                int seatNumber = Integer.parseInt(text.substring(5, colonPos));
                // The name runs from two characters after the colon to two characters before the
                // chips text, which drops ": " and " (".
                String playerName = text.substring(colonPos + 2, chipsStart - 2);
                if (text.contains("[hero]")) {
                    // The seat marked [hero] belongs to the hero
                    detectedHeroName = playerName;
                }
                long stackSize = parseAmountInCents(text.substring(chipsStart, chipsEnd));
                // Both sitting-out wordings mark the seat as sitting out.
                boolean sittingOut = text.contains("is sitting out") || text.contains("was seated out");
                playerDeclarations.add(new SeatPlayer(seatNumber, new Player(PokerNetwork.BETRIVERS, playerName), stackSize, sittingOut));
            }
            readNextToken();
        }
        return playerDeclarations.toArray(new SeatPlayer[]{});
    }

    //CS OFF: NPathComplexity
    //CS OFF: CyclomaticComplexity
    private void parseBoard(String board, Actions actions) {
        // Reads the last bracket pair, e.g. "Board [2c 7d 9h Ks]" gives flop 2c 7d 9h and turn Ks
        // and leaves the river unset.
        String boardSection = StringUtils.substringAfterLast(board, "[");
        String boardCardsText = StringUtils.substringBefore(boardSection, "]");
        Card[] cards = toCards(boardCardsText);

        // Only run-0 streets that are still null are filled, and each one is replaced by a new
        // single-entry map.
        if (actions.getFlop(0) == null) {
            Card[] flopCards = new Card[3];
            for (int i = 0; i < 3; i++) {
                flopCards[i] = cards[i];
            }
            Map<Integer, Card[]> flopMap = new HashMap<>();
            flopMap.put(0, flopCards);
            actions.setFlops(flopMap);
        }
        if (actions.getTurn(0) == null && cards.length >= 4) {
            Map<Integer, Card> turnMap = new HashMap<>();
            turnMap.put(0, cards[3]);
            actions.setTurns(turnMap);
        }
        if (actions.getRiver(0) == null && cards.length >= 5) {
            Map<Integer, Card> riverMap = new HashMap<>();
            riverMap.put(0, cards[4]);
            actions.setRivers(riverMap);
        }
    }
    //CS ON
    //CS ON

}
