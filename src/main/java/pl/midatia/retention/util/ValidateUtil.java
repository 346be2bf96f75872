/*
 * Guard checks for calculator inputs that throw CalculatorException with a message constant and
 * the caller's descriptions when a BigDecimal breaks a rule; comparisons use compareTo, so scale
 * is ignored.
 */
package pl.midatia.retention.util;

import java.math.BigDecimal;

import lombok.experimental.UtilityClass;

import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.view.bigdecimal.DecimalFormatter;

@UtilityClass
public class ValidateUtil {

    /**
     * A null value passes; only a non-null value other than zero, such as 0.5, throws.
     */
    public static void throwExceptionIfNotZero(BigDecimal val, String name) throws CalculatorException {
        if (val != null && !CompareToUtil.equals(val, BigDecimal.ZERO)) {
            throw new CalculatorException(CalculatorException.NEEDS_TO_BE_ZERO_MESSAGE, name);
        }
    }

    /**
     * Both null and zero fail, so the value must be strictly positive.
     */
    public static void throwExceptionIfNullOrLessEqualToZero(BigDecimal val, String name) throws CalculatorException {
        if (val == null || CompareToUtil.lessEqual(val, BigDecimal.ZERO)) {
            throw new CalculatorException(CalculatorException.NULL_OR_ZERO_MESSAGE, name);
        }
    }

    /**
     * Equal values pass; a null on either side ends in NullPointerException from compareTo rather
     * than CalculatorException.
     */
    public static void throwExceptionIfLeftIsntSmallerOrEqualToRight(BigDecimal leftVal, BigDecimal rightVal, String leftDescription, String rightDescription) throws CalculatorException {
        if (CompareToUtil.greater(leftVal, rightVal)) {
            throw new CalculatorException(CalculatorException.NEEDS_TO_BE_SMALLER_OR_EQUALS_MESSAGE, leftDescription, rightDescription);
        }
    }

    public static void throwExceptionIfLeftIsntBiggerOrEqualToRight(BigDecimal leftVal, BigDecimal rightVal, String leftDescription, String rightDescription) throws CalculatorException {
        if (CompareToUtil.less(leftVal, rightVal)) {
            throw new CalculatorException(CalculatorException.NEEDS_TO_BE_BIGGER_OR_EQUALS_MESSAGE, leftDescription, rightDescription);
        }
    }

    /**
     * Both bounds are inclusive, so value 0 with min 0 passes; the message shows min formatted to
     * 2 decimal places and max to 10.
     */
    public static void throwExceptionIfValueIsntBetweenRange(BigDecimal value, BigDecimal min, BigDecimal max, String valueDescription) throws CalculatorException {
        if (CompareToUtil.greater(value, max) || CompareToUtil.less(value ,min)) {
            throw new CalculatorException(
                    CalculatorException.VALUE_NEEDS_TO_BE_IN_THE_RANGE,
                    valueDescription,
                    (new DecimalFormatter(2)).toString(min),
                    (new DecimalFormatter(10)).toString(max)
            );
        }
    }
}
