/*
 * Rejects a map of headers or parameters that has a null or empty key or a null value, and stops
 * at the first bad entry it finds.
 */
package util.internal.validation.maps;

import java.util.Map;

/**
 * Checks a map of custom request headers/parameters before it is taken over.
 */
public final class MapValidator {
    private MapValidator() {
    }

    /**
     * @param map the map to check
     * @throws IllegalArgumentException if a key is null or empty, or a value is null
     */
    public static void validate(final Map<String, ?> map) {
        // Entries are visited in the map's iteration order, so with several bad entries the map
        // type decides which one the message names. An empty map passes, and a null map throws
        // NullPointerException.
        for (final Map.Entry<String, ?> entry : map.entrySet()) {
            // An empty value is allowed; only a null value fails.
            if (entry.getKey() == null || entry.getKey().length() == 0) {
                throw new IllegalArgumentException("Map contains a null or empty key");
            }
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("Map contains a null value for key " + entry.getKey());
            }
        }
    }
}
