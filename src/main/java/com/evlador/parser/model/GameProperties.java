package com.evlador.parser.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * Facts about a hand that not every network records, by key.
 */
public final class GameProperties {

    /**
     * The facts a hand may carry.
     */
    public enum Key {
        HOME_GAME,
        FAST_FOLD,
        RUN_IT_TWICE,
        ADDED_TO_POT,
        SIT_N_GO
    }

    /**
     * Values are untyped. Hand treats FAST_FOLD and SIT_N_GO as set only when the value equals
     * Boolean.TRUE, so an absent key means false.
     */
    private final Map<Key, Object> properties = new EnumMap<>(Key.class);

    public void put(Key key, Object value) {
        properties.put(key, value);
    }

    public Object get(Key key) {
        return properties.get(key);
    }
}
