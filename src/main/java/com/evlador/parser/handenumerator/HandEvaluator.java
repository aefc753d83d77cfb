package com.evlador.parser.handenumerator;

/**
 * Works out each player's share of a pot by dealing every completion of the board to five cards
 * from the cards not on the board, not dead and in no player's hand. On each board a sole winner
 * gets 1 and an n-way tie 1/n each (in hi/lo, half of that for each half of the pot); the result
 * is the average over all boards.
 *
 * <p>Cards are bits of a long (see {@link HandEnumeratorCard}) and hands are ints, so dealing a
 * board creates no object: a heads-up Hold'em all-in before the flop is 1.7 million boards.
 */
public final class HandEvaluator {

    static final String HOLDEM = "HOLDEM";
    static final String OMAHA = "OMAHA";
    static final String OMAHA_HI_LO = "OMAHA_HI_LO";

    /**
     * Hand categories, the highest bits of a hand value.
     */
    private static final int HIGH_CARD = 0;
    private static final int PAIR = 1;
    private static final int TWO_PAIR = 2;
    private static final int TRIPS = 3;
    private static final int STRAIGHT = 4;
    private static final int FLUSH = 5;
    private static final int FULL_HOUSE = 6;
    private static final int QUADS = 7;
    private static final int STRAIGHT_FLUSH = 8;

    /**
     * Worse than every low, which is at most 0xF8 (8-7-6-5-4).
     */
    private static final int NO_LOW = Integer.MAX_VALUE;

    /**
     * The 13 rank bits of one suit.
     */
    private static final int SUIT_BITS = 0x1FFF;

    /**
     * Per-call state: calculateEquityValue overwrites these fields, so one evaluator must not run
     * two calculations at once.
     */
    private boolean holdem;
    private boolean hiLo;
    private long[] holeCards;
    /**
     * For Omaha, each player's two-card combinations of hole cards.
     */
    private long[][] holePairs;
    private int[] deck;
    private double[] shares;
    // Scratch space reused on every board.
    private final int[] boardCards = new int[5];
    private final long[] boardTriples = new long[10];
    private int[] high;
    private int[] low;

    /**
     * Each hole-card set's share of the pot, in the order of the settings' hole cards.
     */
    public double[] calculateEquityValue(HandEvaluatorSettings settings) {
        // Any type other than HOLDEM is scored the Omaha way. hiLo is set only for OMAHA_HI_LO.
        holdem = settings.getType().equals(HOLDEM);
        hiLo = settings.getType().equals(OMAHA_HI_LO);
        holeCards = settings.getHoleCards();
        int players = holeCards.length;
        holePairs = new long[players][];
        // A card that is in more than one of these sets is set once in used, so bitCount removes
        // it from the deck only once.
        long used = settings.getBoard() | settings.getDead();
        for (int player = 0; player < players; player++) {
            used |= holeCards[player];
            holePairs[player] = pairs(holeCards[player]);
        }
        // Heads-up Hold'em before the flop uses 4 hole cards, which leaves a deck of 48, and 48
        // choose 5 = 1,712,304 boards.
        deck = new int[52 - Long.bitCount(used)];
        for (int card = 0, size = 0; card < 52; card++) {
            if ((used & 1L << card) == 0) {
                deck[size++] = card;
            }
        }
        shares = new double[players];
        high = new int[players];
        low = new int[players];
        long boards = deal(settings.getBoard(), 0, 5 - Long.bitCount(settings.getBoard()));
        for (int player = 0; player < players; player++) {
            // Every board hands out exactly 1 in total, so after this average the shares add up to
            // 1.
            shares[player] /= boards;
        }
        return shares;
    }

    /**
     * Deals the missing cards from deck[from] on in every way, scores each board and returns the
     * number of boards.
     */
    private long deal(long board, int from, int missing) {
        // The board is complete: score it and count it as one board.
        if (missing == 0) {
            score(board);
            return 1;
        }
        long boards = 0;
        // The bound leaves room for the missing - 1 cards that follow. Each combination is dealt
        // once, in increasing deck order, and never as a permutation.
        for (int card = from; card <= deck.length - missing; card++) {
            boards += deal(board | 1L << deck[card], card + 1, missing - 1);
        }
        return boards;
    }

    private void score(long board) {
        if (!holdem) {
            // Omaha uses three of the five board cards: leave out two in each of the ten ways.
            long rest = board;
            for (int i = 0; i < 5; i++) {
                // Lists the five board cards lowest index first. rest &= rest - 1 clears the
                // lowest set bit each time.
                boardCards[i] = Long.numberOfTrailingZeros(rest);
                rest &= rest - 1;
            }
            int triple = 0;
            for (int i = 0; i < 5; i++) {
                for (int j = i + 1; j < 5; j++) {
                    boardTriples[triple++] = board & ~(1L << boardCards[i]) & ~(1L << boardCards[j]);
                }
            }
        }
        // Below every hand value, since HIGH_CARD is 0 and a real hand always has rank bits.
        int bestHigh = -1;
        int bestLow = NO_LOW;
        for (int player = 0; player < holeCards.length; player++) {
            low[player] = NO_LOW;
            // Hold'em takes the best five of all seven cards, with any mix of hole and board
            // cards.
            if (holdem) {
                high[player] = highValue(board | holeCards[player]);
            } else {
                high[player] = -1;
                // Omaha must use exactly two hole cards and three board cards, so every pair is
                // tried with every triple.
                for (long pair : holePairs[player]) {
                    for (long triple : boardTriples) {
                        high[player] = Math.max(high[player], highValue(pair | triple));
                        if (hiLo) {
                            // The low can come from a different pair and triple than the high,
                            // because each half is its own best hand.
                            low[player] = Math.min(low[player], lowValue(pair | triple));
                        }
                    }
                }
            }
            // Outside hi/lo every low stays NO_LOW, so bestLow does too and the high hand takes
            // the whole pot.
            bestHigh = Math.max(bestHigh, high[player]);
            bestLow = Math.min(bestLow, low[player]);
        }
        // Without a qualifying low the high hand takes the whole pot.
        double highPart = bestLow == NO_LOW ? 1 : 0.5;
        award(high, bestHigh, highPart);
        if (bestLow != NO_LOW) {
            award(low, bestLow, 0.5);
        }
    }

    /**
     * Splits part evenly among the players whose value equals best. For example, a three-way tie
     * for a high half of 0.5 gives each player 1/6.
     */
    private void award(int[] values, int best, double part) {
        int winners = 0;
        for (int value : values) {
            winners += value == best ? 1 : 0;
        }
        for (int player = 0; player < values.length; player++) {
            if (values[player] == best) {
                shares[player] += part / winners;
            }
        }
    }

    /**
     * Every two-card subset of the hand: 4 cards give 6 pairs, 5 give 10 and 6 give 15. Fewer than
     * 2 cards give none.
     */
    private static long[] pairs(long cards) {
        int size = Long.bitCount(cards);
        long[] pairs = new long[size * (size - 1) / 2];
        int pair = 0;
        for (long first = cards; first != 0; first &= first - 1) {
            // second starts above the lowest bit of first, so each pair appears exactly once.
            for (long second = first & first - 1; second != 0; second &= second - 1) {
                pairs[pair++] = Long.lowestOneBit(first) | Long.lowestOneBit(second);
            }
        }
        return pairs;
    }

    /**
     * The value of the best five-card high hand among five to seven cards; a better hand has a
     * higher value. The category takes the top bits, then the ranks that decide within it (the
     * quads, trips or pairs), then the kickers, each as a 13-bit rank mask (bit 0 the deuce):
     * masks of the same size compare as the ranks compare from the top down.
     */
    private static int highValue(long cards) {
        // Suit s holds indexes 13s to 13s + 12, so each of these values is one suit's 13-bit rank
        // mask.
        int s0 = (int) cards & SUIT_BITS;
        int s1 = (int) (cards >>> 13) & SUIT_BITS;
        int s2 = (int) (cards >>> 26) & SUIT_BITS;
        int s3 = (int) (cards >>> 39) & SUIT_BITS;
        int ranks = s0 | s1 | s2 | s3;
        // With at most seven cards only one suit can hold five, so the first suit found is the
        // only one.
        int flush = Integer.bitCount(s0) >= 5 ? s0 : Integer.bitCount(s1) >= 5 ? s1
                : Integer.bitCount(s2) >= 5 ? s2 : Integer.bitCount(s3) >= 5 ? s3 : 0;
        // In seven cards a flush leaves too few cards for quads or a full house, so a flush is
        // the best hand unless it is a straight flush.
        if (flush != 0) {
            int straight = straightTop(flush);
            return straight != 0 ? value(STRAIGHT_FLUSH, straight, 0) : value(FLUSH, top(flush, 5), 0);
        }
        int quads = s0 & s1 & s2 & s3;
        int trips = s0 & s1 & s2 | s0 & s1 & s3 | s0 & s2 & s3 | s1 & s2 & s3;
        // A rank set in at least two suits also counts here, so pairs includes trips and quads
        // ranks. That is why the full-house test masks out topTrips.
        int pairs = s0 & s1 | s0 & s2 | s0 & s3 | s1 & s2 | s1 & s3 | s2 & s3;
        if (quads != 0) {
            return value(QUADS, quads, top(ranks & ~quads, 1));
        }
        int topTrips = top(trips, 1);
        // The pair of a full house may be a second set of trips.
        if (trips != 0 && (pairs & ~topTrips) != 0) {
            return value(FULL_HOUSE, topTrips, top(pairs & ~topTrips, 1));
        }
        // Tested after the full house and before trips, in the order of the categories.
        int straight = straightTop(ranks);
        if (straight != 0) {
            return value(STRAIGHT, straight, 0);
        }
        if (trips != 0) {
            // trips holds a single rank here, because a second set of trips would already have
            // made a full house.
            return value(TRIPS, trips, top(ranks & ~trips, 2));
        }
        // Of three pairs only the top two count. The third pair's rank can still be the kicker,
        // since ranks & ~twoPair keeps it.
        if (Integer.bitCount(pairs) >= 2) {
            int twoPair = top(pairs, 2);
            return value(TWO_PAIR, twoPair, top(ranks & ~twoPair, 1));
        }
        if (pairs != 0) {
            return value(PAIR, pairs, top(ranks & ~pairs, 3));
        }
        return value(HIGH_CARD, top(ranks, 5), 0);
    }

    /**
     * The low of five cards as an ace-low rank mask (bit 0 the ace, bit 7 the eight), or
     * {@link #NO_LOW} unless they are five different ranks of eight or lower. A lower value is a
     * better low, since masks of five ranks compare from the highest rank down.
     */
    private static int lowValue(long cards) {
        int ranks = (int) (cards | cards >>> 13 | cards >>> 26 | cards >>> 39) & SUIT_BITS;
        // Rotates the ace from bit 12 to bit 0 and moves deuce to eight up to bits 1 to 7, and &
        // 0xFF keeps only ace to eight. A-2-3-4-5 gives 0x1F. Paired cards collapse into one bit,
        // so a pair never forms a low.
        int low = (ranks << 1 | ranks >>> 12) & 0xFF;
        return Integer.bitCount(low) == 5 ? low : NO_LOW;
    }

    /**
     * The rank mask of the top card of the highest straight in the ranks, or 0 for none; the ace
     * also plays low, so the wheel's top card is the five.
     */
    private static int straightTop(int ranks) {
        // The ace appears both as bit 0 (low) and as bit 13 (high), and every other rank moves up
        // one bit.
        int aceLow = ranks << 1 | ranks >>> 12;
        // Bit i is set where five ranks in a row start.
        int runs = aceLow & aceLow >>> 1 & aceLow >>> 2 & aceLow >>> 3 & aceLow >>> 4;
        // The top card is four bits above the start of the run in aceLow, which is three bits
        // above it in the ordinary rank mask. The wheel's run at bit 0 gives bit 3, the five. No
        // run gives 0.
        return Integer.highestOneBit(runs) << 3;
    }

    /**
     * The highest count ranks of the mask.
     */
    private static int top(int ranks, int count) {
        // Clears the lowest set bits until count remain. A mask with count bits or fewer comes
        // back unchanged.
        while (Integer.bitCount(ranks) > count) {
            ranks &= ranks - 1;
        }
        return ranks;
    }

    private static int value(int category, int ranks, int kickers) {
        // The category takes bits 26 and up, the deciding ranks bits 13 to 25 and the kickers bits
        // 0 to 12. The fields never overlap, and a plain int comparison orders the hands.
        // STRAIGHT_FLUSH << 26 still fits in a positive int.
        return category << 26 | ranks << 13 | kickers;
    }
}
