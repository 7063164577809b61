package app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large or too live for an Intent (image lists, a selection) from the screen
 * that starts an activity to the activity it starts, under a key both sides name.
 */
public abstract class ParamStore {

    private static final Map<String, Object> PARAMS = new HashMap<>();

    /**
     * Stores value under key, replacing what was there; null clears the key.
     */
    public static synchronized void put(String key, Object value) {
        if (value == null) {
            PARAMS.remove(key);
        } else {
            PARAMS.put(key, value);
        }
    }

    /**
     * The value stored under key, or null. With remove the value is handed over once; without it
     * stays for a later read (a recreated activity reads it again).
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? PARAMS.remove(key) : PARAMS.get(key);
    }
}
