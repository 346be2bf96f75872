/*
 * Horizontal pair of a plain text label and a BigDecimalTextField. Value, editability and tooltip
 * are forwarded to the field. Optional callbacks run when the field gains or loses focus.
 */
package pl.midatia.retention.view.bigdecimal;

import java.math.BigDecimal;

import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import lombok.Setter;

public class BigDecimalTextFieldWithLabel extends HBox {
    private Text label;
    private BigDecimalTextField textField;

    @Setter
    private Runnable onFocus;
    @Setter
    private Runnable onLostFocus;

    public BigDecimalTextFieldWithLabel(String labelText, double width) {
        this(labelText, width, 2);
    }

    public BigDecimalTextFieldWithLabel(String labelText, double width, int decimalPlaces) {
        label = new Text(labelText);
        textField = new BigDecimalTextField(width, decimalPlaces);

        // Moves the label 5 pixels down when it is drawn, without changing its layout position.
        label.setTranslateY(5);

        getChildren().addAll(label, textField);

        // Focus gained runs onFocus and focus lost runs onLostFocus. Either callback can be left
        // unset, since each is null-checked.
        textField.focusedProperty().addListener((observableValue, oldValue, newValue) -> {
            // Skips notifications where the focus state did not change.
            if (oldValue == newValue) {
                return;
            }

            if (newValue) {
                if (onFocus != null) {
                    onFocus.run();
                }
            } else {
                if (onLostFocus != null) {
                    onLostFocus.run();
                }
            }
        });
    }

    public void setValue(BigDecimal bigDecimal) {
        textField.setValue(bigDecimal);
    }

    /**
     * Reads the field's raw text, so text typed but not yet committed is included, and text with
     * no number gives null.
     */
    public BigDecimal getValue() {
        return textField.getValue();
    }

    public void setEditable(boolean editable) {
        textField.setEditable(editable);
    }

    public void setTooltip(Tooltip tooltip) {
        textField.setTooltip(tooltip);
    }
}
