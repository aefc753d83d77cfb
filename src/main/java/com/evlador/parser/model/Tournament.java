/*
 * Record of a hand's tournament, set once; the PokerStars parser builds its description from the
 * header's buy-in, when there is one, followed by the game name.
 */
package com.evlador.parser.model;

import org.joda.time.DateTime;

/**
 * The tournament a hand was played in; {@link #NULL_TOURNAMENT} stands for none.
 */
public final class Tournament {

    /**
     * Uses empty strings for description and number but null for date, game and size, so callers
     * reading those three must expect null.
     */
    public static final Tournament NULL_TOURNAMENT = new Tournament(null, "", "", null, null);

    private final DateTime startDate;
    private final String description;
    private final String tournamentNumber;
    private final GameType gameType;
    private final TableSize tableSize;

    public Tournament(DateTime startDate, String description, String tournamentNumber, GameType gameType, TableSize tableSize) {
        this.startDate = startDate;
        this.description = description;
        this.tournamentNumber = tournamentNumber;
        this.gameType = gameType;
        this.tableSize = tableSize;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public String getDescription() {
        return description;
    }

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public GameType getGameType() {
        return gameType;
    }

    public TableSize getTableSize() {
        return tableSize;
    }
}
