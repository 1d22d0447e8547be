package text.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics provider of the app definition (analytics-provider) with its parameters.
 */
public class AnalyticsSource {
    private final String id;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public AnalyticsSource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
