/*
 * Lombok-generated mutable holder pairing a BigDecimal A with an Integer deltaRm3, with builder
 * and accessors.
 */
package pl.midatia.retention.calc;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AandDeltaRm3 {

    private BigDecimal A;
    private Integer deltaRm3;

}
