package pl.midatia.retention.model;

import lombok.Builder;
import lombok.Data;

/**
 * One row of a result table: what is shown, its unit and its formatted value.
 */
@Data
@Builder
public class NameUnitValue {
    /**
     * All three are display text; the value arrives already formatted.
     */
    private String name;
    private String unit;
    private String value;
}
