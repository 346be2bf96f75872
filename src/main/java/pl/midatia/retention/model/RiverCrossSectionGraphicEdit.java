/*
 * Carries one numbered cross-section row of decimal inputs as a Lombok bean with a builder; its
 * number column is captioned and marked not editable.
 */
package pl.midatia.retention.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import pl.midatia.retention.annotation.Column;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RiverCrossSectionGraphicEdit {
    @Column(caption = "Przekrój", editable = false) private Integer number;
    private BigDecimal L, D, Q, b1, b2, m1, m2, m3, h1, h2, Tl, Tr, n;
}
