package text.model;

/**
 * Tests on style rule selectors.
 */
public class KindChecks {

	/**
	 * True for the selectors of the app's own interface ("ui.…"), which are no CSS.
	 */
	public static boolean isReserved(String selector) {
		return selector != null && selector.startsWith("ui.");
	}
}
