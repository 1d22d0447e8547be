/*
 * Holds whether deep links are on, plus their settings keyed by DeepLinkProperty, each setting
 * wrapped in an immutable Value.
 */
package lib.app.core.model.common.config.links;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's deep links: whether they are on, and their settings.
 */
public class DeepLinks {
    private boolean enabled;
    /**
     * EnumMap keeps its keys in declaration order and rejects null keys. getProperties returns
     * this live map, so callers fill it directly.
     */
    private final Map<DeepLinkProperty, Value> properties = new EnumMap<>(DeepLinkProperty.class);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<DeepLinkProperty, Value> getProperties() {
        return properties;
    }

    /**
     * A setting's value.
     */
    public static class Value {
        private final String value;

        public Value(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
