package app.text;

public class CalculatorUtils {

    /**
     * Check if the string contains one of the operators (+, -, *, /)
     * @param text
     * @return true if the given text contain one of the supported operators
     */
    public static boolean hasOperator(String text) {
        if (TextUtils.isNotBlank(text)) {
            final String str = CalculatorUtils.normalizeSymbols(text);
            return str.contains("+") || str.contains("-") || str.contains("/") || str.contains("*");
        }
        return false;
    }

    /**
     * Replace the mathematical symbols with the equivalent ones
     * @param text
     * @return the text with the symbols replaced
     */
    public static String normalizeSymbols(String text) {
        return text.replace("\u00F7", "/").replace("\u00D7", "*").replace("\u2212", "-");
    }

    /**
     * Check if the string end with one of the operators (+, -, *, /)
     * @param text
     * @return true if the given text ends with one of the supported operators
     */
    public static boolean endsWithOperator(String text) {
        return TextUtils.isNotBlank(text)  ? hasOperator(text.substring(text.length() - 1, text.length())) : false;
    }

    /**
     * Evaluates a numeric expression
     * @param expression a numeric expression
     * @return the result of the expression
     */
    public static double evaluate(String expression) {
        final String exp = CalculatorUtils.normalizeSymbols(expression);
        return new ExpressionParser(exp).parse();
    }

    /**
     * Check if the given text is minus symbol
     * @param text
     * @return true if its minus symbol, false otherwise
     */
    public static boolean isMinus(String text) {
        return TextUtils.isNotBlank(text)  ? normalizeSymbols(text).equals("-") : false;
    }


}
