package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalculatorUtilsTest
{
    @Test
    public void evaluatesParenthesesPowersAndFunctions()
    {
        assertEquals(19.0, CalculatorUtils.evaluate("(2 + 3) \u00D7 2 ^ 2 \u2212 sqrt(1)"), 1e-9);
        // Trigonometric functions take degrees: sin(30) = 0.5.
        assertEquals(0.5, CalculatorUtils.evaluate("sin(30)"), 1e-9);
    }

    @Test(expected = RuntimeException.class)
    public void badExpressionThrows()
    {
        CalculatorUtils.evaluate("2 + * 3");
    }

    @Test
    public void recognisesOperators()
    {
        assertTrue(CalculatorUtils.endsWithOperator("12\u00F7"));
        assertFalse(CalculatorUtils.hasOperator("12"));
        assertTrue(CalculatorUtils.isMinus("\u2212"));
    }
}
