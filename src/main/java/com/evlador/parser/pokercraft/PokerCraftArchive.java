package com.evlador.parser.pokercraft;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Walks a PokerCraft {@code .zip}, or a folder of them, and classifies every
 * entry it finds.
 *
 * <p>Summaries are found inside subfolders and inside child zips as well. An
 * entry counts as a child zip when its name ends in {@code .zip} or its bytes
 * start with the PKZIP signature.</p>
 */
public final class PokerCraftArchive
{
    /** What an entry turned out to be once its contents have been looked at. */
    public enum Kind
    {
        HAND_HISTORY,
        TOURNAMENT_SUMMARY,
        OTHER
    }

    /** One regular file that carried text, with whatever it contained. */
    public static final class Entry
    {
        private final String path;
        private final String text;
        private final Kind kind;
        private final List<String> summaries;

        private Entry(String path, String text, Kind kind, List<String> summaries)
        {
            this.path = path;
            this.text = text;
            this.kind = kind;
            this.summaries = Collections.unmodifiableList(summaries);
        }

        /** Path inside the archive (nested zips appear as {@code outer!/inner}). */
        public String path()
        {
            return path;
        }

        public String text()
        {
            return text;
        }

        public Kind kind()
        {
            return kind;
        }

        /** Every tournament summary block in this entry, in file order. */
        public List<String> summaries()
        {
            return summaries;
        }
    }

    /** Receives each entry as it is read; throwing aborts the walk. */
    @FunctionalInterface
    public interface EntryHandler
    {
        void accept(Entry entry) throws IOException;
    }

    /** The summaries of an archive and whether it holds any hand history. */
    public static final class Contents
    {
        private final List<String> summaries;
        private final boolean containsHandHistory;

        private Contents(List<String> summaries, boolean containsHandHistory)
        {
            this.summaries = Collections.unmodifiableList(summaries);
            this.containsHandHistory = containsHandHistory;
        }

        public List<String> summaries()
        {
            return summaries;
        }

        public boolean containsHandHistory()
        {
            return containsHandHistory;
        }
    }

    // A lookahead, so each summary keeps its own header.
    private static final Pattern SUMMARY_SPLIT_PATTERN = Pattern.compile(
            "(?=(?:^|\\R)-?\\s*Tournament\\s+#\\d+,)",
            Pattern.MULTILINE);

    // Marks a text as a hand history.
    private static final String HAND_HISTORY_MARKER = "*** HOLE CARDS ***";

    /**
     * The four-byte local file header signature that opens a PKZIP archive.
     */
    private static final byte[] ZIP_MAGIC = {'P', 'K', 0x03, 0x04};

    // Separates an archive path from the path inside it: "autosaved!/0.txt".
    private static final String NESTED = "!/";

    private PokerCraftArchive()
    {
    }

    /** Reduces an archive to its summaries and whether it holds any hands. */
    public static Contents read(InputStream zip) throws IOException
    {
        List<String> summaries = new ArrayList<>();
        // A one-element array, because the lambda below can only capture effectively final locals.
        boolean[] handHistory = new boolean[1];

        walk(zip, entry ->
        {
            summaries.addAll(entry.summaries());
            // OR-assigned, so one hand history anywhere in the walk keeps the flag true to the
            // end.
            handHistory[0] |= entry.kind() == Kind.HAND_HISTORY;
        });

        return new Contents(summaries, handHistory[0]);
    }

    /** Walks a zip, reporting every regular text file, recursing into nested zips. */
    public static void walk(InputStream zip, EntryHandler handler) throws IOException
    {
        walk(zip, "", handler);
    }

    /**
     * Walks every zip file below a folder, in order of their relative paths.
     * A non-directory path is read as a single zip.
     */
    public static void walk(Path zipOrFolder, EntryHandler handler) throws IOException
    {
        // A path that does not exist also lands here, so opening it throws rather than giving an
        // empty walk.
        if (!Files.isDirectory(zipOrFolder))
        {
            try (InputStream in = Files.newInputStream(zipOrFolder))
            {
                walk(in, "", handler);
            }
            return;
        }
        List<Path> zips;
        try (Stream<Path> files = Files.walk(zipOrFolder))
        {
            // Sorted by relative path string so the order is the same on every run; the ".zip"
            // match ignores case.
            zips = files.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().toLowerCase(Locale.ENGLISH).endsWith(".zip"))
                    .sorted((a, b) -> zipOrFolder.relativize(a).toString().compareTo(zipOrFolder.relativize(b).toString()))
                    .collect(Collectors.toList());
        }
        for (Path zip : zips)
        {
            try (InputStream in = Files.newInputStream(zip))
            {
                // Entries get the zip's relative path as prefix, e.g. "sub/a.zip!/0.txt".
                walk(in, zipOrFolder.relativize(zip) + NESTED, handler);
            }
        }
    }

    /** Every summary block in one file, in order, or none if there isn't one. */
    public static List<String> summariesIn(String text)
    {
        // Null or blank text gives an empty list. Returned summaries use "\n" line endings and
        // carry no outer whitespace.
        String normalized = text == null ? "" : text.replace("\r\n", "\n").trim();
        List<String> summaries = new ArrayList<>();
        if (normalized.isEmpty())
        {
            return summaries;
        }

        // A preamble before the first header, or any chunk not opening with "Tournament #" after
        // an optional dash, is dropped by normalizeSummaryChunk.
        for (String chunk : SUMMARY_SPLIT_PATTERN.split(normalized))
        {
            String summary = normalizeSummaryChunk(chunk);
            if (summary != null)
            {
                summaries.add(summary);
            }
        }

        // Fall back to the whole text if no split occurred or no structured chunk survived.
        if (summaries.isEmpty())
        {
            String single = normalizeSummaryChunk(normalized);
            if (single != null)
            {
                summaries.add(single);
            }
        }

        return summaries;
    }

    public static boolean isHandHistory(String text)
    {
        return text != null && text.contains(HAND_HISTORY_MARKER);
    }

    private static void walk(InputStream zip, String prefix, EntryHandler handler) throws IOException
    {
        // Not closed here: the caller owns the underlying stream, and nested walks read from an
        // in-memory copy.
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(zip));
        ZipEntry zipEntry;
        while ((zipEntry = zipStream.getNextEntry()) != null)
        {
            if (zipEntry.isDirectory())
            {
                continue;
            }

            // Reads the current entry to its end, so each entry, nested zips included, is held
            // whole in memory.
            byte[] bytes = zipStream.readAllBytes();
            // Empty files are never reported to the handler.
            if (bytes.length == 0)
            {
                continue;
            }

            String path = prefix + zipEntry.getName();
            if (isZip(zipEntry.getName(), bytes))
            {
                // A nested zip is not passed to the handler itself; its entries are, as
                // "outer.zip!/inner.zip!/0.txt".
                walk(new ByteArrayInputStream(bytes), path + NESTED, handler);
                continue;
            }

            // Bytes are decoded as UTF-8, and files holding only whitespace are skipped.
            String text = new String(bytes, StandardCharsets.UTF_8);
            if (text.trim().isEmpty())
            {
                continue;
            }

            List<String> summaries = summariesIn(text);
            // The hand-history marker wins, but such an entry still carries any summaries it
            // holds, and read collects them.
            Kind kind = isHandHistory(text) ? Kind.HAND_HISTORY
                    : summaries.isEmpty() ? Kind.OTHER : Kind.TOURNAMENT_SUMMARY;
            handler.accept(new Entry(path, text, kind, summaries));
        }
    }

    private static boolean isZip(String name, byte[] bytes)
    {
        // A ".zip" name or the PKZIP signature marks a nested archive.
        if (name != null && name.toLowerCase(Locale.ENGLISH).endsWith(".zip"))
        {
            return true;
        }
        // Fewer than four bytes cannot hold the signature.
        if (bytes.length < ZIP_MAGIC.length)
        {
            return false;
        }
        for (int i = 0; i < ZIP_MAGIC.length; i++)
        {
            if (bytes[i] != ZIP_MAGIC[i])
            {
                return false;
            }
        }
        return true;
    }

    private static String normalizeSummaryChunk(String chunk)
    {
        if (chunk == null || chunk.isEmpty())
        {
            return null;
        }

        String normalized = chunk.replace("\r\n", "\n").trim();
        // Drops the dash the split pattern allows before a header.
        if (normalized.startsWith("-"))
        {
            normalized = normalized.substring(1).trim();
        }

        return normalized.startsWith("Tournament #") ? normalized : null;
    }
}
