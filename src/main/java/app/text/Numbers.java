package app.text;

public class Numbers {

    /**
     * Parses the digits of a number written in any script (Latin, Arabic-Indic, Devanagari ...).
     *
     * @param text the digits
     * @return the number, or 0 when the text has no digits
     */
    public static int parse(String text) {
        int result = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                int digit = Character.digit(text.charAt(i), 10);
                if (digit >= 0) {
                    result = result * 10 + digit;
                }
            }
        }
        return result;
    }
}
