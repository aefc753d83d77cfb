/*
 * Reads a whole tournament-summary file, splits it into individual summary texts with
 * PokerCraftArchive, and turns each text into a TournamentSummary that records only the hero's
 * result. summaryDeclaration reads the reader fully on its first call and keeps an iterator over
 * the texts, so later calls resume where the last one stopped and return null once the iterator is
 * exhausted. Each text is parsed by PokerCraftSummaryReader and then mapped to cents, currency,
 * game type and start date. Texts that fail to parse, name an unsupported game or have an
 * unreadable buy-in are logged and skipped instead of aborting the file.
 */
package com.evlador.parser.networks.ggpoker;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentPlayerResult;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.networks.betrivers.BetRiversUtils;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import com.evlador.parser.pokercraft.PokerCraftArchive;
import com.evlador.parser.pokercraft.PokerCraftSummary;
import com.evlador.parser.pokercraft.PokerCraftSummaryReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GGTournamentSummaryParser extends TournamentSummaryParser {

  public static final PokerNetwork GGPOKER_NETWORK = PokerNetwork.GGPOKER;

  /**
   * currency returns this value when neither the symbol, the buy-in nor the prize pool identifies
   * a currency.
   */
  public static final String UNKNOWN_CURRENCY = "UNKNOWN";

  /**
   * MULTILINE lets ^ and $ match one "Tournament started ... UTC" line anywhere inside the
   * multi-line summary source.
   */
  private static final Pattern UTC_START_LINE = Pattern.compile(
      "^Tournament started \\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\s*UTC\\s*$", Pattern.MULTILINE);

  private static final DateTimeFormatter UTC_CLOCK =
      DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").withZoneUTC();

  private final GGDateParser ggDateParser = new GGDateParser();
  private final BufferedReader reader;
  /**
   * This iterator is created lazily from the full file text and stays null until the first
   * summaryDeclaration call.
   */
  private Iterator<String> summaries;

  public GGTournamentSummaryParser(Reader reader, File file) {
    super(file);
    this.reader = new BufferedReader(reader);
  }

  @Override
  protected TournamentSummary summaryDeclaration() {
    if (summaries == null) {
      // The reader is consumed once here and never re-read, so later calls work only from the
      // iterator.
      summaries = PokerCraftArchive.summariesIn(readAll()).iterator();
    }
    while (summaries.hasNext()) {
      String text = summaries.next();
      // The counter advances once per summary text, including texts that are then skipped.
      incrementLineNumber();
      TournamentSummary summary = toTournamentSummary(text);
      if (summary != null) {
        return summary;
      }
    }
    return null;
  }

  private TournamentSummary toTournamentSummary(final String text) {
    PokerCraftSummary summary;
    try {
      summary = PokerCraftSummaryReader.read(text);
    } catch (ParseException e) {
      Log.warning("Unable to parse GGPoker tournament summary in " + getFile() + ": " + e.getMessage());
      return null;
    }

    // An unsupported game stops the conversion here, before any amount is read.
    GameType gameType = parseGameType(summary.game());
    if (gameType == null) {
      return null;
    }

    long buyIn;
    long rake;
    // A NumberFormatException while reading stake or rake logs the raw buy-in text and skips the
    // summary.
    try {
      buyIn = cents(summary.stake());
      rake = cents(summary.rake());
    } catch (NumberFormatException e) {
      Log.warning("Unable to read the buy-in of GGPoker tournament summary in " + getFile() + ": " + summary.buyIn());
      return null;
    }

    // The hero's outlay repeats the full buy-in plus rake for each re-entry; a stake of 10.00 and
    // rake of 1.00 with two re-entries gives (1000 + 100) * 3 = 3300 cents.
    long heroTotalStake = (buyIn + rake) * (1 + summary.reEntryCount());
    Double prizePoolAmount = summary.prizePoolAmount();
    // A missing prize pool is recorded as 0 instead of failing the summary.
    long prizePool = prizePoolAmount == null ? 0L : cents(prizePoolAmount);
    long heroWinnings = cents(summary.prizeAmount());
    int heroPosition = summary.placeNumber();
    Player hero = new Player(GGPOKER_NETWORK, summary.playerName());
    List<TournamentPlayerResult> playerResults =
        Collections.singletonList(new TournamentPlayerResult(hero, heroPosition, heroWinnings, ""));
    // The buy-in text is classified with the shared helpers, and playMoney can be true only when
    // fpp is false.
    boolean fpp = BetRiversUtils.isFPP(summary.buyIn()) || BetRiversUtils.isStarsCoin(summary.buyIn());
    boolean playMoney = !fpp && BetRiversUtils.isPlayMoneyTournament(summary.buyIn());
    // The description starts with a space, as in " Daily Special, Hold'em No Limit".
    String description = " " + summary.name() + ", " + summary.game();

    return new TournamentSummary(
        summary.tournamentId(),
        buyIn,
        rake,
        heroTotalStake,
        summary.playerCount(),
        heroPosition,
        heroWinnings,
        0L,
        hero,
        startDate(summary),
        currency(summary),
        GGPOKER_NETWORK,
        gameType,
        description,
        playMoney,
        false,
        fpp,
        summary.source(),
        playerResults,
        prizePool
    );
  }

  /**
   * Returns the text between the first '#' and the first comma, so "Tournament #123, Hold'em"
   * gives "123". Without a '#' the substring starts at index 0. A line with no comma, or with its
   * comma before the '#', throws StringIndexOutOfBoundsException.
   */
  public String getTournamentNumber(String line) {
    int startPos = line.indexOf('#') + 1;
    int endPos = line.indexOf(',');
    return line.substring(startPos, endPos);
  }

  private DateTime startDate(final PokerCraftSummary summary) {
    // A start line ending in UTC means startTime is read as UTC with the yyyy/MM/dd HH:mm:ss clock
    // and converted to the default zone; otherwise GGDateParser handles the text. Joda throws
    // IllegalArgumentException if the text does not fit the clock pattern.
    if (UTC_START_LINE.matcher(summary.source()).find()) {
      return UTC_CLOCK.parseDateTime(summary.startTime())
          .withZone(DateTimeZone.getDefault());
    }
    return ggDateParser.parseGameDate(summary.startTime());
  }

  /**
   * Checks the currency symbol first, then markers in the buy-in, then the prize-pool suffix; the
   * first match wins, so a buy-in containing both "$" and "EUR" counts as USD.
   */
  private String currency(final PokerCraftSummary summary) {
    if ("CAD".equals(summary.currencySymbol())) {
      return "CAD";
    }

    String buyIn = summary.buyIn();
    if (buyIn.contains("USD") || buyIn.contains("$")) {
      return "USD";
    }
    if (buyIn.contains("EUR") || buyIn.contains("\u20ac")) {
      return "EUR";
    }
    if (buyIn.contains("GBP") || buyIn.contains("\u00a3")) {
      return "GBP";
    }
    if (buyIn.contains("INR") || buyIn.contains("Rs.")) {
      return "INR";
    }
    if (buyIn.contains("CNY") || buyIn.contains("\u00a5")) {
      return "CNY";
    }
    // The prize-pool fallback accepts only trailing codes, not symbols, and treats a missing prize
    // pool as empty.
    String prizePool = summary.prizePool() == null ? "" : summary.prizePool().trim();
    if (prizePool.endsWith("USD")) {
      return "USD";
    }
    if (prizePool.endsWith("EUR")) {
      return "EUR";
    }
    if (prizePool.endsWith("GBP")) {
      return "GBP";
    }
    Log.warning("Unable to detect GGPoker tournament summary currency in " + buyIn + "; defaulting to " + UNKNOWN_CURRENCY);
    return UNKNOWN_CURRENCY;
  }

  private GameType parseGameType(String gameTypeString) {
    // Hold'em names are matched ignoring case and the two Omaha names exactly; anything else
    // returns null, which makes toTournamentSummary skip the summary.
    if (gameTypeString.equalsIgnoreCase("Hold'em No Limit")) {
      return GameType.NO_LIMIT_TEXAS_HOLDEM;
    }
    if (gameTypeString.equalsIgnoreCase("Hold'em Limit")) {
      return GameType.LIMIT_TEXAS_HOLDEM;
    }
    if (gameTypeString.equalsIgnoreCase("Hold'em Pot Limit")) {
      return GameType.POT_LIMIT_HOLDEM;
    }
    if (gameTypeString.equals("Omaha Pot Limit")) {
      return GameType.POT_LIMIT_OMAHA;
    }
    if (gameTypeString.equals("Omaha No Limit")) {
      return GameType.NO_LIMIT_OMAHA;
    }
    Log.warning("Unsupported game type " + gameTypeString + " in " + getFile());
    return null;
  }

  /**
   * Rounding rather than truncating absorbs binary fractions: 0.29 * 100.0 is 28.999999999999996,
   * which rounds to 29 instead of 28.
   */
  private static long cents(double amount) {
    return Math.round(amount * 100.0);
  }

  /**
   * Reads in 8192-char chunks until end of stream and wraps any IOException in ParserException;
   * the reader is not closed here.
   */
  private String readAll() {
    try {
      StringBuilder text = new StringBuilder();
      char[] buffer = new char[8192];
      int read;
      while ((read = reader.read(buffer)) != -1) {
        text.append(buffer, 0, read);
      }
      return text.toString();
    } catch (IOException e) {
      throw new ParserException(e);
    }
  }
}
