/*
 * Classifies tournament buy-in text purely by substring tests for currency symbols and codes and
 * for the FPP, Freeroll and SC markers.
 */
package com.evlador.parser.networks.betrivers;

public class BetRiversUtils {
	
  /**
   * A buy-in counts as play money only when none of the markers is present, so "100 + 10" is play
   * money while "$10+$1" is not. The SC test here needs a space on both sides, unlike the suffix
   * test in isStarsCoin.
   */
  public static boolean isPlayMoneyTournament(String tournamentBtn) {
    boolean realMoney = containsCurrencySymbol(tournamentBtn)
        || tournamentBtn.contains("FPP")
        || tournamentBtn.contains("Freeroll")
        || tournamentBtn.contains(" SC ");
    return !realMoney;
  }

  public static boolean isFPP(String tournamentBtn) {
    return tournamentBtn.contains("FPP");
  }

  public static boolean isStarsCoin(String tournamentBtn) {
    // This is a case-sensitive suffix test, so "10 SC" matches but "10 sc" or "SC 10" do not.
    return tournamentBtn.endsWith("SC");
  }

  public static boolean containsCurrencySymbol(String tournamentBtn) {
    return tournamentBtn.contains("$")
        || tournamentBtn.contains("\u20ac") // €
        || tournamentBtn.contains("\ufffd") // replacement character
        || tournamentBtn.contains("\u00a3") // £
        || tournamentBtn.contains(" USD")
        || tournamentBtn.contains(" EUR")
        || tournamentBtn.contains(" GBP")
        || tournamentBtn.contains(" INR")
        || tournamentBtn.contains("Rs.");
  }
}
