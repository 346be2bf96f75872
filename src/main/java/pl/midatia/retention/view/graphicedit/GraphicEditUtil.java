/*
 * Builds JavaFX pieces for the graphic edit dialogs: a thick-stroke helper for shapes, a bordered
 * text box, and numeric fields bound by reflection to a named field of a model object. Each
 * initGraphicallyEditText overload fills in defaults (width 60, no tooltip prefix, no callback)
 * and hands off to the seven-argument form. That form reads the field's @Column annotation for the
 * decimal places, the tooltip source and whether edits should fire the callback.
 */
package pl.midatia.retention.view.graphicedit;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

import lombok.experimental.UtilityClass;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.util.ReflectionUtil;
import pl.midatia.retention.view.bigdecimal.EditableBigDecimalText;

@UtilityClass
public class GraphicEditUtil {

    /**
     * Sets the stroke to 3 and returns the same shape, so a constructor can be wrapped inline, as
     * in bold(new Line(...)).
     */
    public static <E extends Shape> E bold(E input) {
        input.setStrokeWidth(3);
        return input;
    }

    public static <E> EditableBigDecimalText initGraphicallyEditText(E item, String fieldName, double x, double y) {
        return initGraphicallyEditText(item, fieldName, x, y, 60, null, null);
    }

    public static <E> EditableBigDecimalText initGraphicallyEditText(E item, String fieldName, double x, double y, Runnable onChangeCallback) {
        return initGraphicallyEditText(item, fieldName, x, y, 60, null, onChangeCallback);
    }

    public static <E> EditableBigDecimalText initGraphicallyEditText(E item, String fieldName, double x, double y, String tooltipPrefix) {
        return initGraphicallyEditText(item, fieldName, x, y, 60, tooltipPrefix, null);
    }

    public static <E> EditableBigDecimalText initGraphicallyEditText(E item, String fieldName, double x, double y, String tooltipPrefix, Runnable onChangeCallback) {
        return initGraphicallyEditText(item, fieldName, x, y, 60, tooltipPrefix, onChangeCallback);
    }

    public static <E> EditableBigDecimalText initGraphicallyEditText(E item, String fieldName, double x, double y, double width) {
        return initGraphicallyEditText(item, fieldName, x, y, width, null, null);
    }

    public static <E> EditableBigDecimalText initGraphicallyEditText(E item, String fieldName, double x, double y, double width, Runnable onChangeCallback) {
        return initGraphicallyEditText(item, fieldName, x, y, width, null, onChangeCallback);
    }

    public static <E> EditableBigDecimalText initGraphicallyEditText(E item, String fieldName, double x, double y, double width, String tooltipPrefix, Runnable onChangeCallback) {
        var clazz = item.getClass();
        Field field = ReflectionUtil.getField(clazz, fieldName);
        // Lets the reflective read below reach non-public fields.
        field.setAccessible(true);
        var column = field.getAnnotation(Column.class);
        if (column == null) {
            throw new IllegalStateException("Field:[" + fieldName + "], in class:[" + clazz.getName() + "], needs a @Column annotation.");
        }
        String descriptionField = column.descriptionField();
        var text = new EditableBigDecimalText(x, y, width, column.decimalPlaces());
        // The value is set before any listener is attached, so filling in the starting value never
        // fires onChangeCallback.
        text.setValue((BigDecimal) ReflectionUtil.getFieldValue(field, item));
        if (descriptionField != null && !descriptionField.isEmpty()) {
            // The description is read by passing the class and null rather than item. With
            // tooltipPrefix "Szer. " and a description "b", the tooltip reads "Szer. b".
            String tooltip = (String) ReflectionUtil.getFieldValue(clazz, descriptionField, null);
            text.setTooltip(new Tooltip(tooltipPrefix != null ? tooltipPrefix + tooltip : tooltip));
        }
        // The callback is wired only for columns flagged applyValueToLaterSections, and then runs
        // on every textProperty change. A null callback makes the listener do nothing.
        if (column.applyValueToLaterSections()) {
            text.textProperty().addListener((observable, oldValue, newValue) -> {
                if (onChangeCallback != null) {
                    onChangeCallback.run();
                }
            });
        }
        return text;
    }

    /**
     * Wraps the text in an HBox with a black border and 5px padding, then places it with relocate
     * at absolute x, y.
     */
    public static Node createBorderedText(double x, double y, String text) {
        var hbox = new HBox();
        hbox.getChildren().add(new Text(text));
        hbox.setStyle("-fx-border-color: black; " +
                "-fx-padding: 5px;");
        hbox.relocate(x, y);
        return hbox;
    }

}
