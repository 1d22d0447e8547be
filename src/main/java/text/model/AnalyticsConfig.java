package text.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics providers of the app definition.
 */
public class AnalyticsConfig {
    private final List<AnalyticsSource> sources = new ArrayList<>();

    public boolean hasSources() {
        return !sources.isEmpty();
    }

    public List<AnalyticsSource> getSources() {
        return sources;
    }
}
