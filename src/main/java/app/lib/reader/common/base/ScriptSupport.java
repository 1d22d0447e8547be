package app.lib.reader.common.base;

/**
 * The library that draws complex scripts on old Android versions, and the versions that need it.
 */
public class ScriptSupport {
    private final Range range = new Range();

    /**
     * The Android versions that need the library.
     */
    public Range c() {
        return range;
    }

    /**
     * A range of Android SDK versions.
     */
    public static class Range {
        private int minimum = 0;
        private int maximum = 20;

        /**
         * True when the SDK version is in the range.
         */
        public boolean a(int sdk) {
            return sdk >= minimum && sdk <= maximum;
        }
    }
}
