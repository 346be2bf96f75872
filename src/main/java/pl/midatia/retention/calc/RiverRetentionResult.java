/*
 * Holds the outcome of a river calculation: the rounded volume sum and cofka range, the first
 * section's Ws and W, and the run time. Alternatively, it holds only an exception, built by error.
 */
package pl.midatia.retention.calc;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RiverRetentionResult {

    private Integer deltaVSum;
    private Integer cofkaRange;

    private BigDecimal Ws;
    private BigDecimal W;

    private long durationInMs;

    private CalculatorException calculatorException;

    /**
     * A result built by error has only this field set.
     */
    public boolean hasError() {
        return calculatorException != null;
    }

    public static RiverRetentionResult error(CalculatorException e) {
        return RiverRetentionResult.builder()
                .calculatorException(e)
                .build();
    }
}
