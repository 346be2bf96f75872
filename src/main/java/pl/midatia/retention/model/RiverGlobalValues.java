/*
 * Holds one global decimal setting with a default value, a caption and a description text, checks
 * it through ValidateUtil, and deep-copies itself.
 */
package pl.midatia.retention.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.util.ValidateUtil;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RiverGlobalValues implements SupportsDeepClone {
    @Column(caption = "kryterium zasięgu cofki", descriptionField = "WcDescription", decimalPlaces = 2)
    private BigDecimal Wc = new BigDecimal("0.05");

    @JsonIgnore public static String WcDescription = "Kryterium zasięgu cofki, ΔWc=Ws-W.";

    public void validateInput() throws CalculatorException {
        ValidateUtil.throwExceptionIfNullOrLessEqualToZero(Wc, WcDescription);
    }

    @Override
    public Object deepClone() {
        // BigDecimal is immutable, so sharing the instance keeps the copy independent.
        return RiverGlobalValues.builder().Wc(Wc).build();
    }
}
