/*
 * Converts between BigDecimal and text using the default locale's number format with a fixed
 * number of fraction digits.
 */
package pl.midatia.retention.view.bigdecimal;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

import javafx.util.StringConverter;

public class DecimalFormatter extends StringConverter<BigDecimal> {
    private final DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getNumberInstance(
            Locale.getDefault()
    );

    public DecimalFormatter(int fractionsLength) {
        this(fractionsLength, false);
    }

    public DecimalFormatter(int fractionsLength, boolean groupingUsed) {
        // Equal max and min fix the digit count. With 2 digits, 1.5 shows as "1,50" in a locale
        // that uses a comma, and 2.345 rounds half-even to 2.34.
        numberFormat.setMaximumFractionDigits(fractionsLength);
        numberFormat.setMinimumFractionDigits(fractionsLength);
        numberFormat.setGroupingUsed(groupingUsed);
    }

    public DecimalFormatter() {
        this(2);
    }

    @Override
    public String toString(BigDecimal value) {
        if (value == null) {
            return null;
        }

        return numberFormat.format(value);
    }

    @Override
    public BigDecimal fromString(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        // Grouping separators are removed only when grouping is on; with a space separator, "1
        // 234,50" becomes "1234,50".
        if (numberFormat.isGroupingUsed()) {
            value = value.replace(String.valueOf(numberFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
        }
        // Accept a comma as the decimal separator.
        value = value.replaceAll(",", ".");

        // Text with no number, such as "-", makes BigDecimal throw NumberFormatException.
        return new BigDecimal(value);
    }
}
