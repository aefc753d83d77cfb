/*
 * Recognizes BetRivers hand-history files and text and hands them to BetRiversHandParser. For a
 * file, the anonymous FileFinder checks readability and a .txt name, then tests the file's opening
 * text with isMatch; text passed in directly goes straight to isMatch. Tournament summaries are
 * never recognized here: both summary checks return false and both summary factories return null.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.HandParser;
import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.networks.betrivers.BetRiversHandParser;
import com.evlador.parser.util.MatchUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Locale;

public class BetRiversFileDetector extends FileDetector {

  private final FileFinder fileFinder = new FileFinder() {
    @Override
    public boolean match(File file, Charset charset) throws IOException {
      // The cheap checks run first, so the file is read only when it is readable and named .txt;
      // the summary branch always yields false.
      return file.canRead()
          && file.getName().endsWith(".txt")
          && (isBetRiversHandHistoryFile(file, charset) || isTournamentSummaryFile(file, charset));
    }

    @Override
    public boolean match(String handHistoryText) {
      return isMatch(handHistoryText);
    }
  };

  @Override
  public FileFinder getFileFinder() {
    return fileFinder;
  }

  private boolean isBetRiversHandHistoryFile(File file, Charset charset) throws IOException {
    String text = MatchUtils.getFirst100Lines(file, charset);
    return isMatch(text);
  }

  private boolean isMatch(String text) {
    // A fixed locale keeps the case-insensitive match independent of the default locale;
    // "BetRivers Poker Hand #12" matches, but "betrivers" without a trailing space does not.
    String textLC = text.toLowerCase(Locale.ENGLISH);
    return textLC.contains("betrivers ") && textLC.contains("hand");
  }

  @Override
  public boolean isTournamentSummaryFile(File file, Charset charset) throws IOException {
    return false;
  }

  @Override
  public boolean isTournamentSummaryText(String handHistoryText) {
    return false;
  }

  @Override
  public HandParser createFileParser(Reader reader, File file) {
    return new BetRiversHandParser(reader, file);
  }

  @Override
  public TournamentSummaryParser createTournamentSummaryParser(File file, Reader reader) throws IOException {
    return null;
  }

  @Override
  public TournamentSummaryParser createTournamentSummaryParser(Reader reader) {
    return null;
  }

}
