/*
 * Holds shared BigDecimal constants for the retention calculations and has no methods. Quotients
 * are computed once, when the class initialises, at scale 15 with HALF_UP rounding. That way
 * non-terminating results such as 4/3 are rounded instead of throwing ArithmeticException.
 */
package pl.midatia.retention.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;

/*
    Contains constants used in the calculations.
 */
public class Calculator {

    public final static BigDecimal G = new BigDecimal("9.81");
    public final static BigDecimal PI = new BigDecimal("3.14");
    public final static BigDecimal TWO = new BigDecimal("2");
    /**
     * Needs TWO and G to be initialised first, because static fields run in textual order; moved
     * above them, it would multiply by null and break class initialisation. The value is 19.62.
     */
    public final static BigDecimal TWO_TIMES_G = TWO.multiply(G);
    /**
     * The exact quotient 4/3 does not terminate, so it would throw without the scale and rounding
     * mode; here it gives 1.333333333333333.
     */
    public final static BigDecimal FOUR_THIRDS = new BigDecimal("4").divide(new BigDecimal("3"),
            15, RoundingMode.HALF_UP);
    public final static BigDecimal TWO_THIRDS = TWO.divide(new BigDecimal("3"),
            15, RoundingMode.HALF_UP);
    public final static BigDecimal HALF = BigDecimal.ONE.divide(TWO,
            15, RoundingMode.HALF_UP);
    public final static BigDecimal ZERO_POINT_SIX = new BigDecimal("0.6");
    public final static BigDecimal ZERO_POINT_ONE= new BigDecimal("0.1");
    public final static BigDecimal THREE_POINT_SEVEN= new BigDecimal("3.7");
    public final static BigDecimal ZERO_POINT_4_ZEROES_432= new BigDecimal("0.0000432");
    public final static BigDecimal ZERO_POINT_4_ZEROES_864= new BigDecimal("0.0000864");
    public final static BigDecimal TWO_POINT_667= new BigDecimal("2.667");
    public final static BigDecimal TWO_POINT_63= new BigDecimal("2.63");
    public final static BigDecimal ZERO_POINT_88= new BigDecimal("0.88");
    /**
     * The string "1000.0" gives scale 1, which carries into the scale of products and sums that
     * use it.
     */
    public final static BigDecimal THOUSAND= new BigDecimal("1000.0");
    public final static BigDecimal TEN_THOUSAND= new BigDecimal("10000.0");
    public final static BigDecimal THREE_DIV_20000= new BigDecimal("3").divide(new BigDecimal("20000.0"),
            15, RoundingMode.HALF_UP);
    public final static BigDecimal ONE_DIV_20000= BigDecimal.ONE.divide(new BigDecimal("20000.0"),
            15, RoundingMode.HALF_UP);
    public final static BigDecimal ONE_DIV_10000= BigDecimal.ONE.divide(TEN_THOUSAND,
            15, RoundingMode.HALF_UP);
    /**
     * Depends on PI and TEN_THOUSAND being declared above; 3.14 / 10000.0 at scale 15 gives
     * 0.000314000000000.
     */
    public final static BigDecimal PI_DIV_10000= PI.divide(TEN_THOUSAND,
            15, RoundingMode.HALF_UP);
    public final static BigDecimal FORTY_THOUSAND= new BigDecimal("40000");

}
