/*
 * Holds a table's stakes beside its game and size. The PokerStars parser fills it by betting type.
 * For stakes 0.50/1.00 in a limit game it sets big blind 50, small bet 50, big bet 100 and small
 * blind 0. In other games it sets big blind 100, small blind 50 and both bets 0.
 */
package com.evlador.parser.model;

/**
 * A table's game, stakes and size. Amounts are in hundredths.
 */
public final class TableDeclaration {

    private final GameType gameType;
    private final long bigBlind;
    private final long smallBlind;
    private final long bigBet;
    private final long smallBet;
    private final long ante;
    private final TableSize tableSize;

    public TableDeclaration(GameType gameType, long bigBlind, long smallBlind, long bigBet, long smallBet, long ante, TableSize tableSize) {
        this.gameType = gameType;
        this.bigBlind = bigBlind;
        this.smallBlind = smallBlind;
        this.bigBet = bigBet;
        this.smallBet = smallBet;
        this.ante = ante;
        this.tableSize = tableSize;
    }

    public GameType getGameType() {
        return gameType;
    }

    public long getBigBlind() {
        return bigBlind;
    }

    public long getSmallBlind() {
        return smallBlind;
    }

    public long getBigBet() {
        return bigBet;
    }

    public long getSmallBet() {
        return smallBet;
    }

    public long getAnte() {
        return ante;
    }

    public TableSize getTableSize() {
        return tableSize;
    }
}
