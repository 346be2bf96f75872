/*
 * Holds one numbered soil cross-section row of decimal inputs as a Lombok bean that reports
 * whether any input was entered.
 */
package pl.midatia.retention.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SoilCrossSectionGraphicEdit {
    private Integer number;

    private BigDecimal x, T, P, k, nMax, zMin, zp;

    @JsonIgnore
    public boolean hasAnythingFilledIn() {
        // The number is left out, so a row holding only its number counts as empty, while a zero
        // value counts as filled.
        return x != null || T != null || P != null || k != null || nMax != null
                || zMin != null || zp != null;
    }
}
