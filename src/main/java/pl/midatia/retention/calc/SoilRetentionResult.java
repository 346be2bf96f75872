/*
 * Holds the outputs of one soil retention calculation, created through the Lombok builder. A
 * result either carries computed values or, through error(), only the thrown CalculatorException,
 * which hasError() reports.
 */
package pl.midatia.retention.calc;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import pl.midatia.retention.model.SoilGlobalValues;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SoilRetentionResult {
    private Integer deltaRj;
    private BigDecimal deltaRjBigDecimal;
    private Integer cofkaRange;
    private boolean cofkaReachedMaxAndLEqualsMaxX;
    private boolean cofkaResultIsApproximate;
    private BigDecimal cofkaResultEpsilon;
    private Integer riverCofkaRange;
    private BigDecimal A;

    private Integer deltaRm3;
    private BigDecimal deltaRmm;
    private BigDecimal aForW;
    private BigDecimal aForWs;
    private BigDecimal d;
    private BigDecimal Ws;
    private BigDecimal W;
    private SoilGlobalValues.WaterObjectType waterObjectType;
    private BigDecimal alpha;
    private BigDecimal alphaTimesLc;
    private BigDecimal azb;

    private int lastCrossSectionUsedForCalculation;
    private boolean basicRetention;

    private MethodBExtraResult methodBExtraResult;

    private long durationInMs;

    private CalculatorException calculatorException;

    /**
     * True only when an exception was stored. Callers should check this before reading the numeric
     * fields, which may then be unset.
     */
    public boolean hasError() {
        return calculatorException != null;
    }

    /**
     * Every other field keeps its default. Object fields are null, the booleans are false, and the
     * int and long fields are 0.
     */
    public static SoilRetentionResult error(CalculatorException e) {
        return SoilRetentionResult.builder()
                .calculatorException(e)
                .build();
    }
}
