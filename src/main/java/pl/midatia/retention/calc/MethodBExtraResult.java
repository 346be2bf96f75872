/*
 * Lombok data holder pairing two AandDeltaRm3 values, riverPart and reservoirPart, with builder
 * and accessors.
 */
package pl.midatia.retention.calc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MethodBExtraResult {

    private AandDeltaRm3 riverPart;
    private AandDeltaRm3 reservoirPart;

}
