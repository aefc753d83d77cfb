package com.evlador.parser.run_it_twice;

import com.evlador.parser.model.Actions;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;

import java.util.List;

/**
 * Placeholder until run-it-twice hands are split.
 */
public final class RunItTwiceAdjuster {

    public static List<Long> halvePots(List<Long> pots) {
        throw new UnsupportedOperationException("run it twice not written yet");
    }

    public static List<PlayerAction> makeRunItTwiceReturningBets(Actions actions, SeatPlayer[] seats, List<PlayerAction> blinds) {
        throw new UnsupportedOperationException("run it twice not written yet");
    }

    public static long balanceRuns(List<PlayerAction> blinds, Actions actions, List<PlayerAction> secondRunPostriverActions,
            List<Result> firstRunResults, long statedRake) {
        throw new UnsupportedOperationException("run it twice not written yet");
    }
}
