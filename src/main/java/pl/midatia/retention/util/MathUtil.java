/*
 * BigDecimal helpers for evenly spaced and distance-based linear interpolation, each dividing at
 * 15 decimal places with HALF_UP rounding.
 */
package pl.midatia.retention.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class MathUtil {
    /**
     * Returns the count - 1 inner points: 0, 10 and count 4 give step 2.5 and 2.5, 5.0, 7.5; count
     * 1 gives an empty list, and count 0 throws ArithmeticException.
     */
    public static List<BigDecimal> interpolate(BigDecimal start, BigDecimal end, int count) {
        BigDecimal toMultiply = end.subtract(start).divide(new BigDecimal(count), 15, RoundingMode.HALF_UP);
        List<BigDecimal> result = new ArrayList<>(count - 1);
        for (int i = 1; i < count; i++) {
            result.add(start.add(new BigDecimal(i).multiply(toMultiply)));
        }

        return result;
    }

    /**
     * Point idx of count steps, so idx 3 between 0 and 10 with count 4 is 7.5; null bounds yield
     * null, and equal bounds return start without dividing.
     */
    public static BigDecimal interpolate(BigDecimal start, BigDecimal end, int count, int idx) {
        if (start == null || end == null) {
            return null;
        }
        if (CompareToUtil.equals(start, end)) {
            return start;
        }
        BigDecimal toMultiply = end.subtract(start).divide(new BigDecimal(count), 15, RoundingMode.HALF_UP);

        return start.add(new BigDecimal(idx).multiply(toMultiply));
    }

    // Linear interpolation between two known points
    public static BigDecimal interpolateBasedOnDistance(BigDecimal firstValue, BigDecimal secondValue, BigDecimal firstDistance, BigDecimal secondDistance, BigDecimal distance) {
        return firstValue.add(
                secondValue.subtract(firstValue)
                        .divide(secondDistance.subtract(firstDistance), 15, RoundingMode.HALF_UP)
                        .multiply(distance.subtract(firstDistance))
        );
    }
}
