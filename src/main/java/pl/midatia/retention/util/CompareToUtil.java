/*
 * Wraps compareTo in named boolean checks, so BigDecimal values such as 2.0 and 2.00 count as
 * equal, unlike with equals; a null first argument throws NullPointerException.
 */
package pl.midatia.retention.util;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CompareToUtil {

    public static <E extends Comparable<E>> boolean equals(E val1, E val2) {
        return val1.compareTo(val2) == 0;
    }

    public static <E extends Comparable<E>> boolean less(E val1, E val2) {
        return val1.compareTo(val2) < 0;
    }

    public static <E extends Comparable<E>> boolean lessEqual(E val1, E val2) {
        return val1.compareTo(val2) <= 0;
    }

    public static <E extends Comparable<E>> boolean greater(E val1, E val2) {
        return val1.compareTo(val2) > 0;
    }

    public static <E extends Comparable<E>> boolean greaterEqual(E val1, E val2) {
        return val1.compareTo(val2) >= 0;
    }
}
