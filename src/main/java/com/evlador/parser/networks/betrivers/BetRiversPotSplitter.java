/*
 * Extracts pot amounts from a single summary line. parseTotalPot returns just the total, while
 * parsePot returns the main pot followed by each side pot in order, or the total alone when the
 * line has no side pots. Both route every amount through parseNumber, which strips an Rs. prefix
 * in any case and hands the trimmed rest to CustomNumberParser.
 */
package com.evlador.parser.networks.betrivers;

import org.apache.commons.lang3.StringUtils;
import com.evlador.parser.util.CustomNumberParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BetRiversPotSplitter {
	
	/**
	 * Cuts after "Total pot ", then before " | " and before " Main pot ", then drops one trailing
	 * period; for example "Total pot 12.50. | Rake 0.50" is reduced to "12.50".
	 */
	public static long parseTotalPot(String potLine) {
	    String fromTotal = StringUtils.substringAfter(potLine, "Total pot ");
	    String beforeRake = StringUtils.substringBefore(fromTotal, " | ");
	    String noSidePots = StringUtils.substringBefore(beforeRake, " Main pot ");
	    String correctedNumber = StringUtils.removeEnd(noSidePots, ".");
	    return parseNumber(correctedNumber);
	}
  	
	private static long parseNumber(String amount) {
	    String correctedAmount = StringUtils.removeStartIgnoreCase(amount, "Rs.").trim();
	    return CustomNumberParser.parse(correctedAmount);
	  }

	public static List<Long> parsePot(String potLine) {

	    // Lowercasing with a fixed locale lets the markers below match regardless of the line's
	    // capitalisation.
	    potLine = potLine.toLowerCase(Locale.ENGLISH);

	    // correct for STP lines
	    if (potLine.contains("| stp ")) {
	      // Removes the stp segment together with the space before it, so "total pot 10 | stp 1 |
	      // rake 0.5" becomes "total pot 10 | rake 0.5" and the stp amount is never read as a pot.
	      int startOfStp = potLine.indexOf("| stp ");
	      int endOfStp = potLine.indexOf(" |", startOfStp + 4);
	      potLine = potLine.substring(0, startOfStp - 1) + potLine.substring(endOfStp);
	    }

	    int sidePotCount = StringUtils.countMatches(potLine, "side pot");
	    boolean hasNoSidePots = sidePotCount == 0;
	    if (hasNoSidePots) {
	      // If no " |" follows the total, substringBefore keeps the rest of the line as the
	      // amount.
	      String amountString = StringUtils.substringBefore(StringUtils.substringAfter(potLine, "total pot "), " |");
	      return Collections.singletonList(parseNumber(amountString));
	    }

	    // The main pot text ends at the first side-pot marker; parseNumber trims the spaces around
	    // it.
	    String mainPotString = StringUtils.substringBetween(potLine, "main pot ", "| side pot");
	    long mainPotAmount = parseNumber(mainPotString);
	    List<Long> result = new ArrayList<>();
	    result.add(mainPotAmount);

	    int i = 0;
	    String sidePotString = "| side pot";

	    // For example, "total pot 30 main pot 10 | side pot-1 12 | side pot-2 8 | rake 1" yields
	    // [10, 12, 8].
	    while ((i = potLine.indexOf(sidePotString, i)) != -1) {
	      i = i + sidePotString.length();

	      // Skips a numbered suffix such as "-2" up to the space after it; the increment below
	      // then steps over that space.
	      if (potLine.charAt(i) == '-') {
	        while (potLine.charAt(i) != ' ') {
	          i++;
	        }
	      }

	      i++;

	      int end = potLine.indexOf(sidePotString, i);
	      if (end == -1) {
	        // The last side pot ends at " | rake", searched from the start of the line, or at the
	        // end of the line when there is no rake.
	        end = potLine.indexOf(" | rake");
	        if (end < 0) {
	          end = potLine.length();
	        }
	      }

	      String sidePotStringValue = potLine.substring(i, end).trim();
	      long sidePotAmount = parseNumber(sidePotStringValue);
	      result.add(sidePotAmount);
	    }

	    return result;
	}
	
}
