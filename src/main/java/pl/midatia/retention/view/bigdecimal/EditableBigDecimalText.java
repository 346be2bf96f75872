/*
 * Pane that places a decimal text field at a fixed x, y. It remembers the first value set into it
 * and flags when the user focuses the field.
 */
package pl.midatia.retention.view.bigdecimal;

import java.math.BigDecimal;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

import lombok.Getter;

public class EditableBigDecimalText extends Pane {
    @Getter
    private boolean hasBeenChangedByUser;

    /**
     * This is a separate flag so that a null first value still counts as filled and is not
     * replaced later.
     */
    private boolean firstValueFilled;
    @Getter
    private BigDecimal firstValue;

    private BigDecimalTextField text;

    public EditableBigDecimalText(double x, double y, double width, int decimalPlaces) {
        text = new BigDecimalTextField(width, decimalPlaces);

        // The flag is set as soon as the field gains focus, even if the text is never changed, and
        // nothing resets it.
        text.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                hasBeenChangedByUser = true;
            }
        });

        // Positions this pane at x, y within its parent.
        relocate(x, y);

        getChildren().add(text);
    }

    public void setValue(BigDecimal bigDecimal) {
        text.setValue(bigDecimal);

        if (!firstValueFilled) {
            this.firstValue = bigDecimal;
            this.firstValueFilled = true;
        }
    }

    public BigDecimal getValue() {
        return text.getValue();
    }

    public void setTooltip(Tooltip tooltip) {
        text.setTooltip(tooltip);
    }

    public final StringProperty textProperty() {
        return text.textProperty();
    }
}
