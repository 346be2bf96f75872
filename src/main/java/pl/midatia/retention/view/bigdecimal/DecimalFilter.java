package pl.midatia.retention.view.bigdecimal;

import java.text.DecimalFormatSymbols;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.TextFormatter;

public class DecimalFilter implements UnaryOperator<TextFormatter.Change> {
    private static final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private Pattern digitPattern;

    public DecimalFilter() {
        // Allows an optional minus, digits, and at most 2 digits after the locale's separator.
        digitPattern = Pattern.compile("-?\\d*(\\" + DECIMAL_SEPARATOR + "\\d{0,2})?");
    }

    public DecimalFilter(int fractionsLength) {
        digitPattern = Pattern.compile("-?\\d*(\\" + DECIMAL_SEPARATOR + "\\d{0," + fractionsLength + "})?");
    }

    @Override
    public TextFormatter.Change apply(TextFormatter.Change change) {
        // Tests the whole text the edit would leave, so typed pieces add up to one valid number.
        // Returning null rejects the edit.
        return digitPattern.matcher(change.getControlNewText()).matches() ? change : null;
    }
}
