package pl.midatia.retention.view.bigdecimal;

import java.math.BigDecimal;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A text field whose keystrokes are limited by DecimalFilter to the given number of fraction
 * digits, with a default of 2.
 */
public class BigDecimalTextField extends TextField {
    private DecimalFormatter decimalFormatter;

    public BigDecimalTextField(double width) {
        this(width, 2);
    }

    public BigDecimalTextField(double width, int decimalPlaces) {
        setPrefWidth(width);
        decimalFormatter = new DecimalFormatter(decimalPlaces);
        setTextFormatter(new TextFormatter<>(decimalFormatter, null, new DecimalFilter(decimalPlaces)));
    }

    public void setValue(BigDecimal bigDecimal) {
        ((TextFormatter<BigDecimal>) getTextFormatter()).setValue(bigDecimal);
    }

    /**
     * Parses the raw text rather than reading the formatter value, so edits not yet committed are
     * included. Empty text, and text such as "-" that holds no number, gives null.
     */
    public BigDecimal getValue() {
        String text = this.getText();
        try {
            return decimalFormatter.fromString(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
