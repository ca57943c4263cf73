/*
 * Holds a map of custom request headers. The map is copied when the Builder is created.
 */
package util.secrets;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom headers of a request.
 */
public final class ParamMap {
    private final Map<String, String> entries;

    private ParamMap(Builder builder) {
        this.entries = builder.entries;
    }

    public Map<String, String> getEntries() {
        // Returns the stored map itself. It stays mutable and is shared by every ParamMap built
        // from the same Builder.
        return entries;
    }

    public static final class Builder {
        private final Map<String, String> entries;

        public Builder(Map<String, String> entries) {
            // Copying here means later changes to the caller's map are not seen. A null map
            // throws.
            this.entries = new HashMap<>(entries);
        }

        public ParamMap build() {
            return new ParamMap(this);
        }
    }
}
