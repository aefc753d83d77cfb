package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.HandParser;
import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Actions;
import com.evlador.parser.model.BigBlind;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.GameType;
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
import com.evlador.parser.networks.betrivers.BetRiversPotSplitter;
import com.evlador.parser.networks.betrivers.BetRiversUtils;
import com.evlador.parser.parsingsupport.exceptions.HandWithoutHeroException;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import com.evlador.parser.parsingsupport.tokens.Token;
import com.evlador.parser.parsingsupport.tokens.TokenType;
import com.evlador.parser.run_it_twice.RunItTwiceAdjuster;
import com.evlador.parser.util.CardUtils;
import com.evlador.parser.util.CustomNumberParser;
import com.evlador.parser.util.PositionUtils;
import com.evlador.parser.util.SystemUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.util.Map.entry;

/**
 * Parses the hand histories of PokerStars and the rooms that share its layout (the starts in
 * {@link PokerStarsFileDetector#HAND_HISTORY_FILE_STARTS}): ring, Zoom, home game, play money and
 * tournament hands. A hand run twice yields two Hand objects: the first run is returned at once,
 * the second is held in runItTwiceSecondHand and returned by the next parseNextHand call.
 */
public class PokerStarsHandParser extends HandParser {

    /**
     * The suffix a blind or ante post carries when it puts the player all-in. It is removed before
     * the amount is read.
     */
    private static final String ALL_IN = " and is all-in";

    /**
     * The games read, by their name in the header. Omaha Hi/Lo pot limit has no constant of its
     * own and shares the limit one, as on BetRivers.
     */
    private static final Map<String, GameType> GAMES = Map.ofEntries(
            entry("Hold'em No Limit", GameType.NO_LIMIT_TEXAS_HOLDEM),
            entry("Hold'em Pot Limit", GameType.POT_LIMIT_HOLDEM),
            entry("Hold'em Limit", GameType.LIMIT_TEXAS_HOLDEM),
            entry("Omaha Pot Limit", GameType.POT_LIMIT_OMAHA),
            entry("Omaha No Limit", GameType.NO_LIMIT_OMAHA),
            entry("Omaha Hi/Lo Pot Limit", GameType.HI_LO_LIMIT_OMAHA),
            entry("Omaha Hi/Lo Limit", GameType.HI_LO_LIMIT_OMAHA),
            entry("Omaha Hi/Lo No Limit", GameType.HI_LO_NO_LIMIT_OMAHA),
            entry("5 Card Omaha Pot Limit", GameType.POT_LIMIT_OMAHA_5),
            entry("5 Card Omaha No Limit", GameType.NO_LIMIT_OMAHA_5),
            entry("5 Card Omaha Hi/Lo Pot Limit", GameType.HI_LO_POT_LIMIT_OMAHA_5),
            entry("6 Card Omaha Pot Limit", GameType.POT_LIMIT_OMAHA_6),
            entry("6 Card Omaha Hi/Lo Pot Limit", GameType.HI_LO_POT_LIMIT_OMAHA_6),
            entry("Courchevel Pot Limit", GameType.POT_LIMIT_OMAHA_COURCHEVEL),
            entry("Courchevel Hi/Lo Pot Limit", GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL));

    /**
     * Hand number, then for a tournament its number and buy-in (one word, with a currency code
     * or FPP/SC after it, or none), the game, the last bracketed stakes and the date. The game
     * must stand right after the colon (or a home game's {club}) or the buy-in and be followed by
     * the stakes or " - ", so mixed games ("HORSE (Razz Limit, ...)", "6+ Hold'em") never match.
     */
    private static final Pattern HEADER = Pattern.compile("#(\\d+): +(?:\\{[^}]*\\} +)?"
            + "(?:Tournament #(\\d+), (?:(\\S+(?: [A-Z]{2,3})?) +)?)?("
            + GAMES.keySet().stream().map(Pattern::quote).collect(Collectors.joining("|"))
            + ")(?= \\(| - ).*\\(([^()]+)\\) - (.+)$");
    /**
     * Groups: table name, the seat count when the line gives "N-max", and the button's seat.
     */
    private static final Pattern TABLE = Pattern.compile("^Table '(.*)' (?:(\\d+)-max )?.*Seat #(\\d+) is the button");
    /**
     * Group 3 is the stack up to its first space. Group 4 is the rest of the line, which tells
     * whether the player sits out.
     */
    private static final Pattern SEAT = Pattern.compile("^Seat (\\d+): (.+) \\((\\S+) in chips[^)]*\\)(.*)$");
    /**
     * The lazy name stops at the first ": verb", and the lazy rest leaves " and is all-in" to
     * group 4, whose presence marks an all-in.
     */
    private static final Pattern ACTION = Pattern.compile("^(.*?): (folds|checks|calls|bets|raises|shows|mucks)(.*?)( and is all-in)?$");
    private static final Map<String, PlayerActionType> VERBS = Map.of("folds", PlayerActionType.FOLDS,
            "checks", PlayerActionType.CHECKS, "calls", PlayerActionType.CALLS, "bets", PlayerActionType.BETS,
            "raises", PlayerActionType.RAISES_TO, "shows", PlayerActionType.SHOWS, "mucks", PlayerActionType.MUCKS);
    /**
     * Group 3 keeps the "from ..." text whole, and it becomes the result's description.
     */
    private static final Pattern COLLECTED = Pattern.compile("^(.+) collected (\\S+) (from .*)$");
    /**
     * Matches both "wins $5 for eliminating X" and "wins the $5 bounty for eliminating X". An
     * own-bounty tail is dropped from the eliminated player's name.
     */
    private static final Pattern BOUNTY = Pattern.compile(
            "^(.+) wins (?:the )?(\\S+)(?: bounty)? for eliminating (.+?)(?: and their own bounty .*)?$");
    /**
     * A pot of the summary's breakdown: "Main pot $2.10. Side pot-1 $1. | Rake ...".
     */
    private static final Pattern POT = Pattern.compile("(?:Main|Side) pot(?:-\\d+)? (\\S+?)\\.?(?= |$)");
    /**
     * Seat number and cards of a player who showed or mucked, read from the summary.
     */
    private static final Pattern SUMMARY_CARDS = Pattern.compile("^Seat (\\d+): .* (?:showed|mucked) \\[([^\\]]+)\\]");

    /**
     * Line kinds after the header, tried in order: chat first, so that what a player writes is
     * never read as an action.
     */
    private static final List<Map.Entry<Pattern, TokenType>> LINES = List.of(
            entry(Pattern.compile(" said, \""), TokenType.IGNORE),
            entry(Pattern.compile("^Table '"), TokenType.TABLE_DECLARATION),
            entry(Pattern.compile("^Seat \\d+: "), TokenType.SEAT),
            entry(Pattern.compile(": posts small & big blinds "), TokenType.SMALL_AND_BIG_BLIND),
            entry(Pattern.compile(": posts small blind "), TokenType.SMALL_BLIND),
            entry(Pattern.compile(": posts big blind "), TokenType.BIG_BLIND),
            entry(Pattern.compile(": posts the ante "), TokenType.ANTE),
            entry(Pattern.compile("^\\*\\*\\* HOLE CARDS \\*\\*\\*"), TokenType.DEALING_DOWN_CARDS),
            entry(Pattern.compile("^\\*\\*\\* (FIRST |SECOND )?FLOP \\*\\*\\*"), TokenType.DEALING_FLOP),
            entry(Pattern.compile("^\\*\\*\\* (FIRST |SECOND )?TURN \\*\\*\\*"), TokenType.DEALING_TURN),
            entry(Pattern.compile("^\\*\\*\\* (FIRST |SECOND )?RIVER \\*\\*\\*"), TokenType.DEALING_RIVER),
            entry(Pattern.compile("^\\*\\*\\* (FIRST |SECOND )?SHOW ?DOWN \\*\\*\\*"), TokenType.SHOWDOWN),
            entry(Pattern.compile("^\\*\\*\\* SUMMARY \\*\\*\\*"), TokenType.SUMMARY),
            entry(Pattern.compile("^Dealt to .+ \\["), TokenType.DEALT_TO_PLAYER),
            entry(Pattern.compile(": folds"), TokenType.PLAYER_FOLDS),
            entry(Pattern.compile(": checks$"), TokenType.PLAYER_CHECKS),
            entry(Pattern.compile(": calls "), TokenType.PLAYER_CALLS),
            entry(Pattern.compile(": bets "), TokenType.PLAYER_BETS),
            entry(Pattern.compile(": raises "), TokenType.PLAYER_RAISES),
            entry(Pattern.compile(": shows \\["), TokenType.PLAYER_SHOWS),
            entry(Pattern.compile(": mucks hand"), TokenType.PLAYER_MUCKS),
            entry(Pattern.compile("^Uncalled bet \\("), TokenType.PLAYER_BET_RETURNED),
            entry(Pattern.compile(" collected \\S+ from (main |side )?pot"), TokenType.PLAYER_WINS),
            entry(Pattern.compile(" wins .+ for eliminating "), TokenType.PLAYER_WINS_BOUNTY),
            entry(Pattern.compile(" cashed out the hand for "), TokenType.PLAYER_CASHES_OUT),
            entry(Pattern.compile("^Total pot "), TokenType.POT_SUMMARY),
            entry(Pattern.compile("^$"), TokenType.EMPTY_LINE));

    private final PokerStarsDateParser dateParser = new PokerStarsDateParser();

    public PokerStarsHandParser(Reader reader, File file) {
        super(reader, file);
    }

    @Override
    public void readNextToken() {
        // Reading past the end is an error, so that no loop of the parser can run forever.
        if (getNextToken().getType() == TokenType.EOF) {
            throw new ParserException("Unexpected end of " + getFile());
        }
        // A null line is the end of input and yields one EOF token. The next read then throws.
        String line = readNextLine();
        incrementLineNumber();
        TokenType type = line == null ? TokenType.EOF : TokenType.UNKNOWN;
        line = StringUtils.trimToEmpty(line);
        // Hand starts are checked before LINES, so a header line is never typed as anything else.
        if (type != TokenType.EOF && PokerStarsFileDetector.HAND_HISTORY_FILE_STARTS.stream().anyMatch(line::startsWith)) {
            type = TokenType.GAME_DECLARATION;
        }
        // The first matching pattern decides the type. Lines matching none stay UNKNOWN.
        for (int i = 0; i < LINES.size() && type == TokenType.UNKNOWN; i++) {
            if (LINES.get(i).getKey().matcher(line).find()) {
                type = LINES.get(i).getValue();
            }
        }
        // A plain SHOW DOWN and the SUMMARY set -1, so collected lines after them stay
        // PLAYER_WINS.
        if (type == TokenType.SHOWDOWN || type == TokenType.SUMMARY) {
            // A hand run twice has "*** FIRST SHOW DOWN ***" (run 0) and "*** SECOND SHOW DOWN ***"
            // (run 1); after each, the "collected" lines are that run's results, until the summary.
            showdownCurrentNumber = line.startsWith("*** FIRST ") ? 0 : line.startsWith("*** SECOND ") ? 1 : -1;
        } else if (type == TokenType.PLAYER_WINS && showdownCurrentNumber >= 0) {
            type = TokenType.PLAYER_COLLECTED;
        }
        setNextToken(new Token(type, line));
        // Every line read, the header included, is added to the hand's text.
        getHandHistoryText().append(line).append(SystemUtils.LINE_SEPARATOR);
    }

    @Override
    public Hand parseNextHand() throws HandWithoutHeroException {
        // The call after the first run of a hand run twice hands out the second, reading nothing.
        if (isRunItTwice) {
            isRunItTwice = false;
            return runItTwiceSecondHand;
        }
        // Null when the current token does not start a hand.
        if (getNextToken().getType() != TokenType.GAME_DECLARATION) {
            return null;
        }
        // Only the hand being read sets the run-it-twice state, so that a hand skipped half-way
        // leaves none behind for the next.
        showdownPlayerResultsMap.clear();
        runItTwiceSecondHand = null;
        String header = getNextToken().getText();
        Matcher matcher = HEADER.matcher(header);
        if (!matcher.find()) {
            Log.warning("Skipped a hand of an unsupported game in " + getFile() + ": " + header);
            return null;
        }
        try {
            return parseHand(header, matcher);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // A hand the model refuses (say, hole cards that do not fit the game) is skipped
            // like any other hand that cannot be read, not the rest of the file with it.
            throw new ParserException(e);
        }
    }

    //CS OFF: CyclomaticComplexity
    //CS OFF: JavaNCSS
    private Hand parseHand(String header, Matcher matcher) throws HandWithoutHeroException {
        // HEADER groups: 1 hand number, 2 tournament number, 3 buy-in, 4 game, 5 stakes, 6 date.
        // Group 2 is null outside tournaments, and group 3 is null when no buy-in is given.
        long number = Long.parseLong(matcher.group(1));
        String tournamentNumber = matcher.group(2);
        String gameName = matcher.group(4);
        GameType gameType = GAMES.get(gameName);
        // Stakes such as "$0.05/$0.10" give low from the first part and high from the second. A
        // missing '/' throws IndexOutOfBoundsException, which parseNextHand rethrows as
        // ParserException.
        String[] stakes = matcher.group(5).split("/");
        long low = CustomNumberParser.parse(stakes[0]);
        long high = CustomNumberParser.parse(stakes[1]);
        // Limit stakes are the small and big bet; the big blind is the small bet.
        boolean limit = !gameName.contains(" No ") && !gameName.contains(" Pot ");
        // For "Hold'em Limit ($0.10/$0.20)" the big blind is the $0.10 part. For No Limit or Pot
        // Limit it is the $0.20 part.
        long bigBlind = limit ? low : high;
        DateTime date = dateParser.parseGameDate(matcher.group(6));
        skipUntil(TokenType.TABLE_DECLARATION);
        String tableLine = getNextToken().getText();
        Matcher table = TABLE.matcher(tableLine);
        if (!table.find()) {
            throw new ParserException("Unreadable table line: " + tableLine);
        }
        // A table line with no "N-max" is read as a ten-seat table.
        TableSize tableSize = table.group(2) == null ? TableSize.TEN_PLAYERS : TableSize.valueOf(Integer.parseInt(table.group(2)));

        List<SeatPlayer> seats = new ArrayList<>();
        List<PlayerAction> blinds = new ArrayList<>();
        Map<Player, Cards> cardsMap = new HashMap<>();
        List<List<PlayerAction>> streets = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        Map<Integer, Card[]> flops = new HashMap<>();
        Map<Integer, Card> turns = new HashMap<>();
        Map<Integer, Card> rivers = new HashMap<>();
        List<Result> results = new ArrayList<>();
        List<HandBountyInfo> bounties = new ArrayList<>();
        Player hero = null;
        Street street = Street.PREFLOP;
        // Reads up to the summary. Running out of input ends the loop, because readNextToken
        // throws on the read after EOF.
        for (readNextToken(); getNextToken().getType() != TokenType.SUMMARY; readNextToken()) {
            Token token = getNextToken();
            String text = token.getText();
            switch (token.getType()) {
                case GAME_DECLARATION -> throw new ParserException("Hand " + number + " has no summary");
                case SEAT -> {
                    Matcher seat = SEAT.matcher(text);
                    // Seat lines without "in chips" are ignored.
                    if (seat.matches()) {
                        seats.add(new SeatPlayer(Integer.parseInt(seat.group(1)), player(seat.group(2)),
                                CustomNumberParser.parse(seat.group(3)),
                                seat.group(4).contains("sitting out") || seat.group(4).contains("out of hand")));
                    }
                }
                case SMALL_BLIND, BIG_BLIND, SMALL_AND_BIG_BLIND, ANTE ->
                        blinds.addAll(post(token, bigBlind));
                case DEALT_TO_PLAYER -> {
                    // The hero is the player dealt cards; other "Dealt to" lines give none.
                    if (hero == null) {
                        hero = player(StringUtils.substringBetween(text, "Dealt to ", " ["));
                        cardsMap.put(hero, new Cards(cards(StringUtils.substringAfterLast(text, "["))));
                    }
                }
                case DEALING_FLOP -> {
                    street = Street.FLOP;
                    deal(flops, text, cards(StringUtils.substringAfter(text, "[")));
                }
                case DEALING_TURN -> {
                    street = Street.TURN;
                    // The turn line repeats the flop in its first brackets, so only the last
                    // bracket is read. The river is read the same way.
                    deal(turns, text, cards(StringUtils.substringAfterLast(text, "["))[0]);
                }
                case DEALING_RIVER -> {
                    street = Street.RIVER;
                    deal(rivers, text, cards(StringUtils.substringAfterLast(text, "["))[0]);
                }
                case PLAYER_WINS -> results.add(result(text));
                // Results after a FIRST or SECOND SHOW DOWN are kept per run, not in results.
                case PLAYER_COLLECTED -> showdownPlayerResultsMap
                        .computeIfAbsent(showdownCurrentNumber, run -> new ArrayList<>()).add(result(text));
                case PLAYER_CASHES_OUT -> results.add(new Result(
                        player(StringUtils.substringBefore(text, " cashed out the hand for ")),
                        CustomNumberParser.parse(StringUtils.substringAfter(text, " cashed out the hand for ").split(" ")[0]),
                        "cashed out the hand"));
                case PLAYER_WINS_BOUNTY -> {
                    Matcher bounty = BOUNTY.matcher(text);
                    if (bounty.matches()) {
                        bounties.add(new HandBountyInfo(player(bounty.group(1)),
                                CustomNumberParser.parse(bounty.group(2)), player(bounty.group(3))));
                    }
                }
                // street.ordinal() picks one of the four lists, which relies on PREFLOP to RIVER
                // being the first four Street constants. Other tokens, such as chat and blank
                // lines, are dropped.
                default -> {
                    if (token.isPlayerAction()) {
                        streets.get(street.ordinal()).add(action(token, street, cardsMap));
                    }
                }
            }
        }

        long totalPot = 0;
        long rake = 0;
        List<Long> pots = new ArrayList<>();
        // Reads the summary up to the blank line, the next hand or the end of input. Only pot
        // totals and shown cards are taken from it.
        for (readNextToken(); !isEndOfHand(getNextToken().getType()); readNextToken()) {
            String text = getNextToken().getText();
            if (getNextToken().getType() == TokenType.POT_SUMMARY) {
                totalPot = BetRiversPotSplitter.parseTotalPot(text);
                // The rake is the first word after "| Rake ".
                rake = CustomNumberParser.parse(StringUtils.substringAfter(text, "| Rake ").split(" ")[0]);
                for (Matcher pot = POT.matcher(text); pot.find(); ) {
                    pots.add(CustomNumberParser.parse(pot.group(1)));
                }
                // A pot line with no Main pot breakdown is one pot of the whole total.
                if (pots.isEmpty()) {
                    pots.add(totalPot);
                }
            }
            Matcher shown = SUMMARY_CARDS.matcher(text);
            if (shown.find()) {
                for (SeatPlayer seat : seats) {
                    // Summary lines name seats, so the seat number is mapped back to its player.
                    if (seat.getSeatNumber() == Integer.parseInt(shown.group(1))) {
                        cardsMap.put(seat.getPlayer(), new Cards(cards(shown.group(2))));
                    }
                }
            }
        }
        // Checked only after the summary, so the whole hand is read before it is rejected and the
        // next token is the end of the hand.
        if (hero == null) {
            throw new HandWithoutHeroException("No line deals cards to the hero in hand " + number
                    + " (a hand history in English, of hands played from this account, is needed)");
        }

        SeatPlayer[] seatArray = seats.toArray(new SeatPlayer[0]);
        PositionUtils.calculatePlayerPositions(seatArray, blinds, Integer.parseInt(table.group(3)));
        // The ante is the largest live ante posted, or 0 when no one posts one.
        long ante = blinds.stream().filter(b -> b.getActionType() == PlayerActionType.POSTS_ANTE && !b.isDeadMoney())
                .mapToLong(PlayerAction::getAmount).max().orElse(0);
        TableDeclaration tableDeclaration = new TableDeclaration(gameType, bigBlind, limit ? 0 : low,
                limit ? high : 0, limit ? low : 0, ante, tableSize);
        boolean tournamentHand = tournamentNumber != null;
        // The tournament name is the buy-in then the game, e.g. "$4.40+$0.60 USD Hold'em No
        // Limit", or the game alone when no buy-in is given.
        Tournament tournament = tournamentHand ? new Tournament(date, (matcher.group(3) == null ? "" : matcher.group(3) + " ")
                + gameName, tournamentNumber, gameType, tableSize) : Tournament.NULL_TOURNAMENT;
        // A tournament hand is play money by its header. A ring hand is play money when the table
        // line says so or the stakes carry no currency symbol.
        boolean playMoney = tournamentHand ? BetRiversUtils.isPlayMoneyTournament(header)
                : tableLine.contains("(Play Money)") || !BetRiversUtils.containsCurrencySymbol(matcher.group(5));
        // A tournament table is named "<tournament> <table>"; the model wants "<tournament>-<table>".
        String tableName = tournamentHand ? table.group(1).replace(' ', '-') : table.group(1);
        // Only a hand run twice has results by run.
        boolean runTwice = !showdownPlayerResultsMap.isEmpty();
        GameProperties properties = new GameProperties();
        properties.put(GameProperties.Key.HOME_GAME, header.contains("Home Game"));
        properties.put(GameProperties.Key.FAST_FOLD, header.contains(" Zoom Hand #"));
        properties.put(GameProperties.Key.RUN_IT_TWICE, runTwice);

        Actions actions = new Actions(streets.get(0), streets.get(1), streets.get(2), streets.get(3), bounties,
                flops, turns, rivers, results, runTwice);
        // Each run is credited with half the stated pot, as on BetRivers.
        long runPot = runTwice ? totalPot / 2 : totalPot;
        List<Long> runPots = runTwice ? RunItTwiceAdjuster.halvePots(pots) : pots;
        Player heroPlayer = hero;
        // Both hands share everything but the hand number, run index, river actions, results and
        // rake.
        Run run = (handNumber, index, riverActions, runResults, runRake) -> new Hand(PokerNetwork.POKER_STARS,
                handNumber, tournament, tournamentHand ? TableType.TOURNAMENTS : TableType.RING_GAMES,
                playMoney, tableDeclaration, date, tableName, seatArray, blinds, cardsMap.get(heroPlayer).getCards(),
                actions.getPreflopActions(), actions.getFlop(index), actions.getPreturnPlayerActions(),
                actions.getTurn(index), actions.getPreriverPlayerActions(), actions.getRiver(index), riverActions,
                runResults, heroPlayer, runRake, runPot, runPots, cardsMap, getHandHistoryText().toString(),
                properties, bounties, runTwice);
        if (!runTwice) {
            return run.build(number, 0, actions.getPostriverPlayerActions(), results, rake);
        }
        // The returning bets are made before balanceRuns, which takes them as an argument.
        List<PlayerAction> secondRunRiverActions = RunItTwiceAdjuster.makeRunItTwiceReturningBets(actions, seatArray, blinds);
        // The blinds are shared by both hands, so they carry the first run's number.
        blinds.forEach(blind -> blind.setOriginalGameNumber(number));
        List<Result> firstRunResults = showdownPlayerResultsMap.getOrDefault(0, new ArrayList<>());
        long firstRunRake = RunItTwiceAdjuster.balanceRuns(blinds, actions, secondRunRiverActions, firstRunResults, rake);
        // The second run is numbered one above the first and gets the rake left after the first,
        // so the two add up to the stated rake: 10 with 6 on the first leaves 4.
        runItTwiceSecondHand = run.build(number + 1, 1, secondRunRiverActions,
                showdownPlayerResultsMap.getOrDefault(1, new ArrayList<>()), rake - firstRunRake);
        // The next parseNextHand call returns the second run without reading.
        isRunItTwice = true;
        // Built last: balanceRuns adds the first run's returned bets to its river actions.
        return run.build(number, 0, actions.getPostriverPlayerActions(), firstRunResults, firstRunRake);
    }
    //CS ON
    //CS ON

    /**
     * Builds the hand of one run of the board: 0 for the first (or only) run, 1 for the second.
     */
    @FunctionalInterface
    private interface Run {
        /**
         * run is 0 or 1 and picks that run's flop, turn and river.
         */
        Hand build(long handNumber, int run, List<PlayerAction> riverActions, List<Result> results, long rake);
    }

    /**
     * The summary ends at a blank line, the next hand or the end of the input.
     */
    private static boolean isEndOfHand(TokenType type) {
        return type == TokenType.EMPTY_LINE || type == TokenType.GAME_DECLARATION || type == TokenType.EOF;
    }

    /**
     * A street of the only or first board is dealt to both runs; the second board's street
     * then replaces it in run 1.
     */
    private static <T> void deal(Map<Integer, T> board, String text, T cards) {
        // Example: a plain "*** FLOP ***" fills keys 0 and 1, and "*** SECOND FLOP ***" then
        // replaces key 1 only.
        if (!text.startsWith("*** SECOND ")) {
            board.put(0, cards);
        }
        board.put(1, cards);
    }

    private List<PlayerAction> post(Token token, long bigBlind) {
        String text = token.getText();
        boolean allIn = text.endsWith(ALL_IN);
        String body = StringUtils.removeEnd(text, ALL_IN);
        // substringBeforeLast keeps a name that itself holds ": posts ".
        Player player = player(StringUtils.substringBeforeLast(body, ": posts "));
        long amount = CustomNumberParser.parse(StringUtils.substringAfterLast(body, " "));
        // For example, small & big blinds of 15 at a big blind of 10 give 5 dead and 10 live. A
        // post no larger than the big blind is all live.
        return switch (token.getType()) {
            case SMALL_BLIND -> List.of(new SmallBlind(player, amount, allIn));
            case BIG_BLIND -> List.of(new BigBlind(player, amount, allIn));
            case ANTE -> List.of(new PlayerAction(player, PlayerActionType.POSTS_ANTE, amount, Street.PREFLOP, allIn, false));
            // "posts small & big blinds": the big blind is live, the small blind part is dead
            // money that no later bet counts.
            default -> List.of(PlayerAction.deadMoney(player, amount - Math.min(amount, bigBlind), false),
                    new BigBlind(player, Math.min(amount, bigBlind), allIn));
        };
    }

    private PlayerAction action(Token token, Street street, Map<Player, Cards> cardsMap) {
        String text = token.getText();
        if (token.getType() == TokenType.PLAYER_BET_RETURNED) {
            // "Uncalled bet ($0.40) returned to Hero" is a negative bet of that player.
            return new PlayerAction(player(StringUtils.substringAfter(text, " returned to ")), PlayerActionType.BETS,
                    -CustomNumberParser.parse(StringUtils.substringBetween(text, "(", ")")), street, false, false);
        }
        Matcher matcher = ACTION.matcher(text);
        if (!matcher.matches()) {
            throw new ParserException("Unreadable action: " + text);
        }
        // A verb missing from VERBS cannot occur, since ACTION accepts only the verbs listed
        // there.
        Player player = player(matcher.group(1));
        PlayerActionType type = VERBS.get(matcher.group(2));
        String rest = matcher.group(3);
        // A call or bet gives its amount, a raise the total it raises to, each as the last word.
        long amount = type == PlayerActionType.CALLS || type == PlayerActionType.BETS || type == PlayerActionType.RAISES_TO
                ? CustomNumberParser.parse(StringUtils.substringAfterLast(rest, " ")) : 0;
        String description = "";
        if (type == PlayerActionType.SHOWS) {
            cardsMap.put(player, new Cards(cards(StringUtils.substringBetween(rest, "[", "]"))));
            // The text in parentheses after the cards, e.g. "(a pair of Kings)", becomes the
            // description.
            description = StringUtils.removeEnd(StringUtils.substringAfter(rest, "] ("), ")");
        }
        return new PlayerAction(player, type, amount, street, description, matcher.group(4) != null, false);
    }

    private static Result result(String text) {
        Matcher matcher = COLLECTED.matcher(text);
        if (!matcher.matches()) {
            throw new ParserException("Unreadable result: " + text);
        }
        return new Result(player(matcher.group(1)), CustomNumberParser.parse(matcher.group(2)), matcher.group(3));
    }

    /**
     * The cards in a text such as "Ah Kd]" or "2c] [7d Jh]".
     */
    private static Card[] cards(String text) {
        return CardUtils.toCards(StringUtils.split(text, "[] ")).getCards();
    }

    private static Player player(String name) {
        return new Player(PokerNetwork.POKER_STARS, name);
    }
}
