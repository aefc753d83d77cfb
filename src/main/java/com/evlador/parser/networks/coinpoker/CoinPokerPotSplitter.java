package com.evlador.parser.networks.coinpoker;

import org.apache.commons.lang3.StringUtils;
import com.evlador.parser.util.CustomNumberParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Splits CoinPoker pot summary lines into a total pot or into main and side pot amounts.
 */
public class CoinPokerPotSplitter {

    public static long parseTotalPot(String s) {
        //e.g. "... Total pot 920. Main pot 125. Rake 45 (4.64%). Side pot 750.|"
        s = StringUtils.substringAfter(s, "Total pot ");
        // Cuts at " | " before " Main pot ", so lines with or without side pots both leave only
        // the total; the trailing dot is then dropped, e.g. "920." gives 920.
        s = StringUtils.substringBefore(s, " | ");
        s = StringUtils.substringBefore(s, " Main pot ");
        s = StringUtils.removeEnd(s, ".");
        return parseNumber(s);
    }

    private static long parseNumber(String s) {
        // Amounts may carry an "Rs." currency prefix, removed here ignoring case.
        s = StringUtils.removeStartIgnoreCase(s, "Rs.").trim();
        return CustomNumberParser.parse(s);
    }

    public static List<Long> parsePot(String text) {
        // Matching runs on the lower-cased copy; the " side-pot " check below uses the original
        // text, which writes "Side-Pot", so it only fires on an already lower-case spelling.
        String s = text.toLowerCase(Locale.ENGLISH);
        if (text.contains(" side-pot ")) {
            System.out.println(text);
        }

        int countMainPot = StringUtils.countMatches(s, "main pot");
        boolean noSidePots = countMainPot == 0;
        // More than one "main pot" means the whole line counts as a single pot taken from the
        // total.
        boolean globalPokerButConvertedInCoinPoker = countMainPot > 1;

        if (noSidePots) {
            // Without side pots, the total ends at "| rake" when present, otherwise at " | cc ".
            String potAmountString = StringUtils.substringBetween(s, "total pot ", s.contains("| rake") ? "| rake" : " | cc ");
            return Collections.singletonList(parseNumber(potAmountString));
        } else if (globalPokerButConvertedInCoinPoker) {
            String potAmountString = StringUtils.substringBetween(s, "total pot ", ". main pot");
            return Collections.singletonList(parseNumber(potAmountString));
        }

        String mainPotAmountString = StringUtils.substringBetween(s, "main pot ", ". side-pot");
        long mainPot = parseNumber(mainPotAmountString);
        List<Long> result = new ArrayList<>();
        result.add(mainPot);
        String sidePotToken = " side-pot";
        int i = 0;
        while ((i = s.indexOf(sidePotToken, i)) != -1) {
            i = i + sidePotToken.length();
            // Numbered side pots, such as "side-pot-2 12.0.", have a suffix to skip before the
            // amount; unnumbered ones go straight to the space.
            if (s.charAt(i) == '-') {
                //Skip the side pot number suffix, e.g. "-1"
                while (s.charAt(i) != ' ') {
                    i++;
                }
            }
            i = i + 1;
            int nextSidePotDotIndex = s.indexOf(". side-pot", i);
            if (nextSidePotDotIndex == -1) {
                // The last side pot ends at ". | rake", at " | rake" when there is no dot, or at
                // ".|rake" when there are no spaces; if none is found, substring throws.
                nextSidePotDotIndex = s.indexOf(". | rake");
                if (nextSidePotDotIndex < 0) {
                    nextSidePotDotIndex = s.indexOf(" | rake");
                }
                if (nextSidePotDotIndex < 0) {
                    nextSidePotDotIndex = s.indexOf(".|rake");
                }
            }
            String sidePotAmountString = s.substring(i, nextSidePotDotIndex);
            long sidePot = parseNumber(sidePotAmountString);
            result.add(sidePot);
        }

        return result;
        //holdem_L30272_863750291: Table NONSENSE / 0.05-0.10 USDT (LHE, 6-max)|888 Total pot 255.5 | Rake 12.75 (5%) | cc 7e370f53
        //holdem_L30388_855913099: Table QQbear / 0.1-0.2 (LHE, 6-max)|888 Total pot 98.22 Main pot 84.22. Side-Pot 14.00.|Rake 4.91 | cc 19e34c57
        //holdem_L30388_855913099: Total pot 58.6. Main pot 49.6. Side-Pot-1 9.0.|Rake 2.93 (5%) | cc 5d3559a5
        //holdem_L30388_855913099: Total pot 105.6. Main pot 71.6. Side-Pot-2 12.0. Side-Pot-1 22.0.|Rake 5.28 (5%) | cc 873a0d84
        //holdem_L30388_855913099: Total pot 16400. Main pot 9640. Side-Pot-2 1360. Side-Pot-1 5400.|Rake 820 (5%) | cc 6d0a6ab4
        //holdem_L30388_855913099: Total pot 114. Main pot 74. Side-Pot-5 10. Side-Pot-4 14. Side-Pot-3 16.|Rake 5.7 (5%) | cc 82e92fd6
    }
}
