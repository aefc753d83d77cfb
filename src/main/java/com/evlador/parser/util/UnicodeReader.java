/*
 * Picks the charset from a leading UTF-8, UTF-16BE or UTF-16LE byte-order mark if there is one,
 * else uses the charset given, then hands all reading and closing to an InputStreamReader over the
 * same stream with the mark's bytes skipped.
 */
package com.evlador.parser.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads text in the charset given, unless the input starts with a byte-order mark: then in the
 * charset the mark names, without the mark.
 */
public class UnicodeReader extends Reader {

    private final Reader reader;

    public UnicodeReader(InputStream in, Charset charset) throws IOException {
        // The pushback buffer holds three bytes, so every byte peeked below can be put back.
        PushbackInputStream pushback = new PushbackInputStream(in, 3);
        byte[] bom = new byte[3];
        // readNBytes stops only at three bytes or at end of stream, so read is below three only
        // for shorter input; empty input gives 0 and nothing is unread.
        int read = pushback.readNBytes(bom, 0, 3);
        Charset detected = charset;
        int bomLength = 0;
        if (read >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
            detected = StandardCharsets.UTF_8;
            bomLength = 3;
        } else if (read >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            detected = StandardCharsets.UTF_16BE;
            bomLength = 2;
        } else if (read >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
            detected = StandardCharsets.UTF_16LE;
            bomLength = 2;
        }
        // For example, a two-byte UTF-16LE mark followed by a third byte puts back only that third
        // byte.
        if (read > bomLength) {
            pushback.unread(bom, bomLength, read - bomLength);
        }
        this.reader = new InputStreamReader(pushback, detected);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
