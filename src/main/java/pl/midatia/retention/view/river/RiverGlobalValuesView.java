/*
 * Builds a one-row form for the river module's global inputs, currently only Wc. Its caption,
 * decimal places, tooltip and editability are read by reflection from the Column annotation on
 * RiverGlobalValues. It converts between that model and the field in both directions.
 */
package pl.midatia.retention.view.river;

import java.lang.reflect.Field;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.model.RiverGlobalValues;
import pl.midatia.retention.util.ReflectionUtil;
import pl.midatia.retention.view.bigdecimal.BigDecimalTextFieldWithLabel;

public class RiverGlobalValuesView extends VBox {

    /**
     * Built in a field initialiser, so the control exists before the constructor adds it to the
     * layout. It stays null when Wc carries no Column annotation.
     */
    private BigDecimalTextFieldWithLabel Wc = buildField(RiverGlobalValues.class, "Wc", 50);

    public RiverGlobalValuesView() {
        getChildren().addAll(
                new HBox(8, Wc)
        );
    }

    public void setRiverGlobalValues(RiverGlobalValues values) {
        Wc.setValue(values.getWc());
    }

    /**
     * Creates a new RiverGlobalValues from whatever the field currently holds. Later edits in the
     * form do not change the returned object.
     */
    public RiverGlobalValues getRiverGlobalValues() {
        return RiverGlobalValues.builder()
                .Wc(Wc.getValue())
                .build();
    }

    /**
     * The field is looked up by name and its Column annotation supplies the label text, which gets
     * a trailing colon, and the number of decimal places.
     */
    private BigDecimalTextFieldWithLabel buildField(Class clazz, String fieldName, double width) {
        Field field = ReflectionUtil.getField(clazz, fieldName);
        field.setAccessible(true);
        Column column = field.getAnnotation(Column.class);
        if (column == null) {
            return null;
        }
        BigDecimalTextFieldWithLabel result = new BigDecimalTextFieldWithLabel(column.caption() + ":", width, column.decimalPlaces());
        String descriptionField = column.descriptionField();
        // descriptionField names a second field whose value becomes the tooltip. It is read with a
        // null instance, so that field is used as a static one.
        if (descriptionField != null && !descriptionField.isEmpty()) {
            result.setTooltip(new Tooltip((String) ReflectionUtil.getFieldValue(clazz, descriptionField, null)));
        }
        result.setEditable(column.editable());
        // A non-editable column is also disabled, so it is greyed out as well as read-only.
        result.setDisable(!column.editable());
        return result;
    }
}
