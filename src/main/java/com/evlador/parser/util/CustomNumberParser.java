package com.evlador.parser.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Reads an amount such as "$1,234.56", "0.05", "1,600" or "€2" as a whole number of hundredths.
 */
public final class CustomNumberParser {

    private CustomNumberParser() {
    }

    /**
     * Currency marks and thousands separators are dropped; "1,600" gives 160000.
     *
     * @throws NumberFormatException when no number is left
     */
    public static long parse(String amount) {
        // The minus sign and the point are kept. More than two decimals round half up, so "0.005"
        // gives 1. A value outside the long range makes longValueExact throw ArithmeticException.
        String number = amount.replaceAll("[^0-9.\\-]", "");
        return new BigDecimal(number).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }
}
