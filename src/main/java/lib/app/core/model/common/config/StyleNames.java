package lib.app.core.model.common.config;

/**
 * Tests on style names.
 */
public class StyleNames {

    /**
     * True for the styles of the app's interface ("ui.…"), which the page does not use.
     */
    public static boolean isUiStyle(String selector) {
        return selector != null && selector.startsWith("ui.");
    }
}
