/*
 * Tests whether a file's text starts with a marker, or has an early line starting with it, and
 * returns a file's opening lines, reading only a bounded prefix of the file. generousMatch and
 * getFirst100Lines first copy at most MAX_CHARS_TO_SCAN characters into memory, then look at no
 * more than MAX_LINES_TO_SCAN lines of that copy.
 */
package com.evlador.parser.util;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;

public class MatchUtils {

    private static final int MAX_LINES_TO_SCAN = 100;
    private static final int MAX_CHARS_TO_SCAN = 10000;

    /**
     * Checks only the trimmed first line for the prefix. A zero-length file is rejected before it
     * is opened, and StringUtils treats a null line as no match.
     */
    private static boolean matchWithCharset(File file, String text, Charset charset) throws IOException {
        if (file.length() == 0) {
            // ignore empty files
            return false;
        }
        try (
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            String firstLine = StringUtils.trim(in.readLine());
            return StringUtils.startsWith(firstLine, text);
        }
    }

    public static boolean match(File file, String text, Charset charset) throws IOException {
        return matchWithCharset(file, text, charset);
    }

    public static boolean generousMatch(File file, String text, Charset charset) throws IOException {
        // Unlike match, lines are not trimmed and any line within the limits may match; the
        // finally block closes the reader whether the scan succeeds or throws.
        BufferedReader in = new BufferedReader(new UnicodeReader(new FileInputStream(file), charset));
        try {
            return scanForText(text, in);
        }
        finally {
            in.close();
        }
    }

    public static String getFirst100Lines(File file, Charset charset) throws IOException {
        BufferedReader in = new BufferedReader(new UnicodeReader(new FileInputStream(file), charset));
        BufferedReader limitedIn;
        try {
            // The prefix is copied into memory first, so the file can be closed here before any
            // lines are read from the copy.
            limitedIn = createLimitedReader(in);
        }
        finally {
            in.close();
        }
        StringBuilder result = new StringBuilder();
        String line;
        int lineCount = 0;
        while ((line = limitedIn.readLine()) != null && lineCount < MAX_LINES_TO_SCAN) {
            result.append(line);
            // Every returned line ends with a newline, including a last line that had none.
            result.append('\n');
            lineCount++;
        }
        return result.toString();
    }

    private static boolean scanForText(String text, BufferedReader in) throws IOException {
        BufferedReader br = createLimitedReader(in);
        String line;
        int lineCount = 0;
        while ((line = br.readLine()) != null && lineCount < MAX_LINES_TO_SCAN) {
            if (line.startsWith(text)) {
                return true;
            }
            lineCount++;
        }
        return false;
    }

    private static BufferedReader createLimitedReader(BufferedReader in) throws IOException {
        char[] cbuf = new char[MAX_CHARS_TO_SCAN];
        // Uses a single read call, so the copy holds at most MAX_CHARS_TO_SCAN characters and may
        // end partway through a line. End of stream gives an empty reader.
        int read = in.read(cbuf);
        StringReader stringReader = read == -1 ? new StringReader("") : new StringReader(new String(cbuf, 0, read));
        return new BufferedReader(stringReader);
    }
}
