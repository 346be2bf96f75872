/*
 * String converter for BigDecimal that trims input and turns blank input into null before handing
 * it to DecimalFormatter, and shows null as empty text.
 */
package pl.midatia.retention.view.bigdecimal;

import java.math.BigDecimal;

import javafx.util.StringConverter;

public class BigDecimalStringConverter extends StringConverter<BigDecimal> {
    private DecimalFormatter decimalFormatter;

    public BigDecimalStringConverter(int decimalPlaces) {
        this(decimalPlaces, false);
    }

    public BigDecimalStringConverter(int decimalPlaces, boolean groupingUsed) {
        decimalFormatter = new DecimalFormatter(decimalPlaces, groupingUsed);
    }

    @Override
    public BigDecimal fromString(String value) {
        if (value == null) {
            return null;
        }

        // Trimming lets " 1,5 " parse, and text of only spaces becomes empty, which then gives
        // null.
        value = value.trim();

        if (value.length() < 1) {
            return null;
        }

        return decimalFormatter.fromString(value);
    }

    @Override
    public String toString(BigDecimal value) {
        // DecimalFormatter returns null for null, so this maps that case to "" instead.
        return value == null ? "" : decimalFormatter.toString(value);
    }
}
