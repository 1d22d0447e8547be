/*
 * Evaluates an arithmetic expression string to a double by recursive descent over a shared cursor.
 * parse primes the first character, parseSum handles + and -, parseProduct handles * and /, and
 * parseUnary handles signs, parentheses, numbers, named functions and ^. Each method reads current
 * and advances only through nextChar or consume, so precedence comes from the order of the calls.
 */
package app.text;

final class ExpressionParser {
    final String input;
    int pos;
    int current;
    ExpressionParser(String expression) {
        this.input = expression;
        // Starting at -1 lets the first nextChar land on index 0.
        this.pos = -1;
    }
    void nextChar() {
        // -1 marks end of input, so it never matches any character that consume is looking for.
        current = (++pos < input.length()) ? input.charAt(pos) : -1;
    }
    boolean consume(int charToEat) {
        while (current == ' ') nextChar();
        if (current == charToEat) {
            nextChar();
            return true;
        }
        return false;
    }
    double parse() {
        nextChar();
        double x = parseSum();
        // Leftover input is rejected; for example, in "2)" parsing stops at ')' with pos 1 < 2.
        if (pos < input.length()) throw new RuntimeException("Unexpected: " + (char) current);
        return x;
    }
    double parseSum() {
        double x = parseProduct();
        for (;;) {
            if (consume('+')) x += parseProduct(); // addition
            else if (consume('-')) x -= parseProduct(); // subtraction
            else return x;
        }
    }
    double parseUnary() {
        if (consume('+')) return parseUnary(); // unary plus
        if (consume('-')) return -parseUnary(); // unary minus
        double x;
        // consume has already skipped leading spaces, so startPos is the first digit or letter.
        int startPos = this.pos;
        if (consume('(')) { // parentheses
            x = parseSum();
            consume(')');
        } else if ((current >= '0' && current <= '9') || current == '.') { // numbers
            while ((current >= '0' && current <= '9') || current == '.') nextChar();
            // Input such as "1.2.3" passes the scan but makes Double.parseDouble throw
            // NumberFormatException.
            x = Double.parseDouble(input.substring(startPos, this.pos));
        } else if (current >= 'a' && current <= 'z') { // functions
            while (current >= 'a' && current <= 'z') nextChar();
            String func = input.substring(startPos, this.pos);
            x = parseUnary();
            if (func.equals("sqrt")) x = Math.sqrt(x);
            else if (func.equals("sin")) x = Math.sin(Math.toRadians(x));
            else if (func.equals("cos")) x = Math.cos(Math.toRadians(x));
            else if (func.equals("tan")) x = Math.tan(Math.toRadians(x));
            else throw new RuntimeException("Unknown function: " + func);
        } else {
            throw new RuntimeException("Unexpected: " + (char) current);
        }
        // The exponent is parsed by parseUnary, so 2^3^2 gives 2^9 = 512, and -2^2 gives -4.
        if (consume('^')) x = Math.pow(x, parseUnary()); // exponentiation
        return x;
    }
    double parseProduct() {
        double x = parseUnary();
        for (;;) {
            if (consume('*')) x *= parseUnary(); // multiplication
            else if (consume('/')) x /= parseUnary(); // division
            else return x;
        }
    }
}
