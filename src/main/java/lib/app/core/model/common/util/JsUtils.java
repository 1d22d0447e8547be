package lib.app.core.model.common.util;

/**
 * JavaScript helpers.
 */
public class JsUtils {

    /**
     * The text as a quoted JavaScript string literal.
     */
    public static String toJsArgument(String text) {
        if (text == null) {
            return "null";
        }
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }
}
