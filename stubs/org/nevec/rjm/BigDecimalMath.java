package org.nevec.rjm;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Stand-in for the third-party BigDecimal maths library of this name, which no registry here
 * serves. It holds only the members the calculators call and hands the work to
 * ch.obermuhlner.math.big.BigDecimalMath with a fixed precision of 20 significant digits.
 */
public class BigDecimalMath {
    private static final MathContext MATH_CONTEXT = new MathContext(20);

    public static BigDecimal pow(BigDecimal x, BigDecimal y) {
        return ch.obermuhlner.math.big.BigDecimalMath.pow(x, y, MATH_CONTEXT);
    }

    public static BigDecimal sin(BigDecimal x) {
        return ch.obermuhlner.math.big.BigDecimalMath.sin(x, MATH_CONTEXT);
    }

    public static BigDecimal acos(BigDecimal x) {
        return ch.obermuhlner.math.big.BigDecimalMath.acos(x, MATH_CONTEXT);
    }
}
