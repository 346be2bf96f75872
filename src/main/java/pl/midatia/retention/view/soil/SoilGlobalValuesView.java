/*
 * A form row that edits one SoilGlobalValues: a water-object-type selector plus numeric fields
 * whose caption, decimal places, tooltip, editability and optional help image come from the Column
 * annotation on the same-named SoilGlobalValues field. In reservoir mode the first numeric field
 * is azb, otherwise alpha, so exactly one of those two fields exists. setSoilGlobalValues fills
 * the widgets and getSoilGlobalValues builds a new object from them. Changing the type, or loading
 * values, re-runs updateAlphaEditable so alpha is enabled only for types that use it.
 */
package pl.midatia.retention.view.soil;

import java.lang.reflect.Field;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Screen;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.model.SoilGlobalValues.WaterObjectType;
import pl.midatia.retention.util.ReflectionUtil;
import pl.midatia.retention.view.bigdecimal.BigDecimalTextFieldWithLabel;
import pl.midatia.retention.view.util.EnumIconComboBox;

public class SoilGlobalValuesView extends VBox {

    /**
     * Fixed at construction; it decides whether azb or alpha is built and which one stays null.
     */
    private boolean isReservoir;
    private Text waterObjectTypeLabel = new Text(SoilGlobalValues.WATER_OBJECT_LABEL);
    /**
     * Offers only the types passed to the constructor, not necessarily every WaterObjectType
     * constant.
     */
    private EnumIconComboBox<WaterObjectType> waterObjectType;

    private BigDecimalTextFieldWithLabel azb;
    private BigDecimalTextFieldWithLabel alpha;
    private BigDecimalTextFieldWithLabel L;
    private BigDecimalTextFieldWithLabel q;
    private BigDecimalTextFieldWithLabel qFactor;
    private BigDecimalTextFieldWithLabel Wg;

    private StackPane pane;


    public SoilGlobalValuesView(StackPane pane, boolean isReservoir, WaterObjectType... availableWaterObjectTypes) {
        this.isReservoir = isReservoir;
        this.pane = pane;
        setSpacing(5.0);
        waterObjectTypeLabel.setTranslateY(5.0);
        waterObjectType = new EnumIconComboBox<>(WaterObjectType.class, availableWaterObjectTypes);
        waterObjectType.setOnAction(e -> {
            updateAlphaEditable();
        });

        // Only one of azb and alpha is created, so the other stays null and later code checks for
        // null before touching it.
        if (isReservoir) {
            azb = buildField(SoilGlobalValues.class, "azb", 75.0);
        } else {
            alpha = buildField(SoilGlobalValues.class, "alpha", 50.0);
        }
        L = buildField(SoilGlobalValues.class, "L", 80.0);
        q = buildField(SoilGlobalValues.class, "q", 50.0);
        qFactor = buildField(SoilGlobalValues.class, "qFactor", 50.0);
        Wg = buildField(SoilGlobalValues.class, "Wg", 50.0);

        getChildren().addAll(
            new HBox(waterObjectTypeLabel, waterObjectType),
            new HBox(8.0, dOrAlpha(), L, q, qFactor, Wg)
        );
    }

    public void updateAlphaEditable() {
        // In reservoir mode alpha was never built, so returning early avoids using a null field.
        if (isReservoir) return;
        WaterObjectType objectValue = waterObjectType.getObjectValue();
        // Editable and disabled are switched together so a field for a type that does not use
        // alpha is both locked and greyed out.
        if (objectValue.usesAlpha()) {
            alpha.setEditable(true);
            alpha.setDisable(false);
        } else {
            alpha.setEditable(false);
            alpha.setDisable(true);
        }
    }

    /**
     * Places whichever of azb or alpha exists first in the row of numeric fields.
     */
    private Node dOrAlpha() {
        if (isReservoir) return azb; else return alpha;
    }

    public void setSoilGlobalValues(SoilGlobalValues values) {
        // The selector is set by the type's label text rather than by the enum constant.
        waterObjectType.setValue(values.getWaterObjectType().getLabel());
        if (azb != null)
            azb.setValue(values.getAzb());
        if (alpha != null)
            alpha.setValue(values.getAlpha());
        L.setValue(values.getL());
        q.setValue(values.getQ());
        qFactor.setValue(values.getQFactor());
        Wg.setValue(values.getWg());

        // Loading a new type does not go through the selector's action handler, so alpha's state
        // is refreshed here explicitly.
        updateAlphaEditable();
    }

    /**
     * The field that was not built for this mode is stored as null, e.g. alpha is null in
     * reservoir mode.
     */
    public SoilGlobalValues getSoilGlobalValues() {
        return SoilGlobalValues.builder()
            .waterObjectType(waterObjectType.getObjectValue())
            .azb(azb != null ? azb.getValue() : null)
            .alpha(alpha != null ? alpha.getValue() : null)
            .L(L.getValue())
            .q(q.getValue())
            .qFactor(qFactor.getValue())
            .Wg(Wg.getValue())
            .build();
    }

    /**
     * The field is looked up by name on the given class; a field without a Column annotation
     * yields null instead of a widget.
     */
    private BigDecimalTextFieldWithLabel buildField(Class clazz, String fieldName, double width) {
        Field field = ReflectionUtil.getField(clazz, fieldName);
        field.setAccessible(true);
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            BigDecimalTextFieldWithLabel result = new BigDecimalTextFieldWithLabel(column.caption() + ":", width, column.decimalPlaces());
            String descriptionField = column.descriptionField();
            // The description is read by name from the class with no instance passed, and is shown
            // as a tooltip.
            if (descriptionField != null && !descriptionField.isEmpty()) {
                String description = (String) ReflectionUtil.getFieldValue(clazz, descriptionField, null);
                result.setTooltip(new Tooltip(description));
            }

            // An annotation-level non-editable field is also disabled, matching the pattern used
            // in updateAlphaEditable.
            result.setEditable(column.editable());
            result.setDisable(!column.editable());

            String resourceName = column.popupGraphicWhileEditing();
            if (resourceName != null && !resourceName.isEmpty()) {
                // The help image is loaded in the background, scaled to three quarters of the
                // primary screen's usable height with its width following the aspect ratio, e.g.
                // 1040 px gives an image 780 px tall.
                Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
                double finalHeight = visualBounds.getHeight() * .75;
                ImageView popupImage = new ImageView(new Image(
                    column.popupGraphicWhileEditing(), 0.0, finalHeight, true, true, true
                ));
                // The image is laid over the shared pane only while this field has focus and is
                // removed again on focus loss.
                result.setOnFocus(() -> pane.getChildren().add(popupImage));
                result.setOnLostFocus(() -> pane.getChildren().remove(popupImage));
            }

            return result;
        }
        return null;
    }

}
