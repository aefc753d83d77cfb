package com.evlador.parser.model;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Determines the ISO 4217 currency of a hand. The currency is taken from an
 * ISO code or currency symbol in the hand history header, with a fixed
 * currency for a few networks. Returns null for play money, tournaments and
 * whenever no currency can be determined.
 */
public final class HandCurrency {

  private static final Set<String> CODES = Set.of(
      "USD", "EUR", "GBP", "INR", "CNY", "CAD", "AUD", "SEK", "NOK", "DKK",
      "CHF", "CZK", "BGN", "UAH", "RUB", "PLN", "HUF", "RON", "BRL", "MXN",
      "JPY");
  /**
   * Any three-capital-letter word in the header is a candidate, but only codes in CODES are
   * accepted.
   */
  private static final Pattern CODE = Pattern.compile("\\b([A-Z]{3})\\b");
  // iPoker: the game-history header declares an ISO <currency> element
  // (e.g. "<currencytext>RS</currencytext><currency>INR</currency>").
  private static final Pattern IPOKER_CODE =
      Pattern.compile("<currency>\\s*([A-Za-z]{3})\\s*</currency>");
  /**
   * Only the first 400 characters are searched for codes and symbols, so currency markers later in
   * the text are ignored.
   */
  private static final int HEADER_CHARS = 400;

  private HandCurrency() {}

  /**
   * The currency a parsed hand was played in, or null when it can't be
   * determined or doesn't apply (play money, tournaments).
   */
  public static String of(Hand hand) {
    return of(hand.getPokerNetwork(), hand.getHandHistoryText(),
        hand.isPlayMoney(), hand.isTournament());
  }

  /** Derive from raw parts of a hand. */
  public static String of(PokerNetwork network, String handHistoryText,
      boolean playMoney, boolean tournament) {
    // Play money and tournaments have no currency, even on networks with a fixed currency.
    if (playMoney || tournament) {
      return null;
    }
    // Networks with a fixed result, resolved before text detection.
    if (network == PokerNetwork.GLOBAL_POKER) {
      return null;
    }
    if (network == PokerNetwork.WINAMAX_POKER) {
      return "EUR";
    }
    if (network == PokerNetwork.PAIWANGLUO) {
      return "USD";
    }
    if (handHistoryText == null) {
      return null;
    }
    // iPoker declares an ISO <currency> element; it takes precedence over the
    // header scan.
    if (network == PokerNetwork.IPOKER) {
      // Only the first <currency> element is used. If its code is not in CODES, detection falls
      // through to the header scan.
      Matcher m = IPOKER_CODE.matcher(handHistoryText);
      if (m.find() && CODES.contains(m.group(1).toUpperCase())) {
        return m.group(1).toUpperCase();
      }
    }
    final String head = header(handHistoryText);
    Matcher code = CODE.matcher(head);
    // The first listed code found in the header wins, and any listed code takes priority over a
    // symbol.
    while (code.find()) {
      if (CODES.contains(code.group(1))) {
        return code.group(1);
      }
    }
    String symbol = fromSymbol(head);
    // The network default is used only when no code or symbol is found.
    return symbol != null ? symbol : onlyCurrencyOf(network);
  }

  /**
   * The currency for networks whose hand histories carry no currency marker
   * but whose real-money cash games use a single currency.
   */
  private static String onlyCurrencyOf(PokerNetwork network) {
    switch (network) {
      case WINNING_NETWORK:
      case COINPOKER:
        return "USD";
      default:
        return null;
    }
  }

  static String fromSymbol(String text) {
    // The first matching symbol in the text wins. Example: "€1/$2" gives EUR.
    for (int i = 0; i < text.length(); i++) {
      switch (text.charAt(i)) {
        case '€': return "EUR";
        case '£': return "GBP";
        case '₹': return "INR";
        case '₮': return "USD";   // Tether — treated as USD.
        case '$': return "USD";
        case '¥': return "CNY";
        // A plain 'R' is skipped so that words like "Rake" are not read as rupees or reais.
        case 'R':
          if (text.startsWith("R$", i)) {
            return "BRL";
          }
          // INR shape "Rs.5 - Rs.100": "Rs" followed by '.' or a space.
          if (text.startsWith("Rs.", i) || text.startsWith("Rs ", i)) {
            return "INR";
          }
          break;
        default: break;
      }
    }
    return null;
  }

  private static String header(String text) {
    return text.length() <= HEADER_CHARS ? text : text.substring(0, HEADER_CHARS);
  }

}
