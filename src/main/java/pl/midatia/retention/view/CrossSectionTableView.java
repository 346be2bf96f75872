/*
 * Abstract editable table of cross-section rows whose columns are built by reflection from the
 * Column annotations on the row class E. Commits are written straight into row fields; they can
 * mark the row, copy the value into later empty rows and notify onValueEdit, while an optional
 * picture shows in the shared pane during editing. Rows whose givenOrCalculated is false are
 * disabled, and calculateAdditionalCrossSections rebuilds them from the subclass's
 * calculateAdditional between filled neighbours. Subclasses also handle the context menu's
 * graphical edit through onEditGraphically.
 */
package pl.midatia.retention.view;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;
import javafx.util.converter.IntegerStringConverter;

import lombok.Setter;

import pl.midatia.retention.annotation.Column;
import pl.midatia.retention.model.SupportsCrossSection;
import pl.midatia.retention.util.ReflectionUtil;
import pl.midatia.retention.view.bigdecimal.BigDecimalStringConverter;

public abstract class CrossSectionTableView<E extends SupportsCrossSection> extends VBox {

    protected TableView<E> table;

    protected Class<E> clazz;

    /**
     * Receives the column popup images; null until setPane is called, and the edit handlers skip
     * the popup while it is null.
     */
    protected StackPane pane;

    /**
     * Runs after a commit that changed the value, but only for columns without a userEditField.
     */
    @Setter
    protected Runnable onValueEdit;

    public CrossSectionTableView(Class<E> clazz, Boolean reservoirRetention) {
        this.clazz = clazz;
        buildUI(reservoirRetention);
    }

    private void buildUI(Boolean reservoirRetention) {
        table = new TableView<>();
        table.setEditable(true);

        setupColumns(clazz, table, reservoirRetention);
        disableCalculatedCrossSections(table);
        this.setupContextMenu(table);

        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        getChildren().addAll(table);
    }

    private void setupColumns(Class<E> clazz, TableView<E> table, Boolean reservoirRetention) {
        Field[] declaredFields = clazz.getDeclaredFields();
        long amountOfColumns = Arrays.stream(declaredFields).filter(f -> f.isAnnotationPresent(Column.class)).count();
        // Only fields carrying Column become columns, in the order getDeclaredFields returns them.
        for (Field field : declaredFields) {
            Column column = field.getAnnotation(Column.class);

            if (column != null) {
                String caption;
                // A non-empty captionMethod takes precedence over the fixed caption: it is invoked
                // on the class with no instance and the reservoirRetention flag, and its result is
                // cast to String.
                if (column.captionMethod() != null && !column.captionMethod().isEmpty()) {
                    caption = (String) ReflectionUtil.invokeBooleanParamMethod(clazz, column.captionMethod(), null, reservoirRetention);
                } else {
                    caption = column.caption();
                }

                TableColumn<E, ?> tableColumn = new TableColumn<>(caption);
                tableColumn.setSortable(false);
                tableColumn.setCellValueFactory(new PropertyValueFactory<>(field.getName()));
                // The cell factory picks the converter by field type and sets the per-row editable
                // check; column.editable() then switches editing for the whole column.
                setupCellFactory(field, tableColumn, column.editableMethod(), clazz, column.decimalPlaces());
                tableColumn.setEditable(column.editable());

                ImageView popupImage = null;
                // The image is loaded once per column, in the background, at two thirds of the
                // screen's visual height, with the width kept to the aspect ratio.
                if (column.popupGraphicWhileEditing() != null && !column.popupGraphicWhileEditing().isEmpty()) {
                    Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
                    double finalHeight = visualBounds.getHeight() * 0.66;
                    popupImage = new ImageView(new Image(column.popupGraphicWhileEditing(), 0, finalHeight, true, true, true));
                }

                final ImageView finalPopupImage = popupImage;
                tableColumn.setOnEditStart(event -> {
                    // The contains check is needed because the same ImageView is reused for every
                    // edit, and JavaFX rejects a node added twice to one parent.
                    if (finalPopupImage != null && pane != null && !pane.getChildren().contains(finalPopupImage)) {
                        pane.getChildren().add(finalPopupImage);
                    }
                });
                tableColumn.setOnEditCancel(event -> {
                    if (finalPopupImage != null && pane != null) {
                        pane.getChildren().remove(finalPopupImage);
                    }
                });
                tableColumn.setOnEditCommit(event -> {
                    if (finalPopupImage != null && pane != null) {
                        pane.getChildren().remove(finalPopupImage);
                    }

                    Object oldValue = event.getOldValue();
                    Object newValue = event.getNewValue();
                    // An unchanged value ends here, so no field write, propagation or callback
                    // happens.
                    if (Objects.equals(oldValue, newValue)) {
                        return;
                    }

                    E e = event.getRowValue();
                    // Values go through reflection straight into the field, and setAccessible lets
                    // non-public fields be written.
                    field.setAccessible(true);
                    ReflectionUtil.setFieldValue(field, e, newValue);

                    final String userEditField = column.userEditField();
                    if (userEditField != null && !userEditField.isEmpty()) {
                        // Sets the boolean field named by userEditField to true on the edited row.
                        ReflectionUtil.setFieldValue(clazz, userEditField, e, true);
                    }

                    if (column.applyValueToLaterSections()) {
                        // Propagation walks every later row without stopping at filled ones:
                        // setting row 2 to 5 while rows 3, 4 and 5 hold null, 3.0 and null gives
                        // rows 3 and 5 the value 5 and leaves row 4, if each is given or
                        // calculated and has something filled in.
                        int row = event.getTablePosition().getRow();
                        List<E> items = getItems();
                        for (int i = row + 1; i < items.size(); i++) {
                            E item = items.get(i);
                            if (item.isGivenOrCalculated() && item.hasAnythingFilledIn()) {
                                Object currentFieldValue = ReflectionUtil.getFieldValue(field, item);
                                if (currentFieldValue == null) {
                                    ReflectionUtil.setFieldValue(field, item, newValue);
                                }
                            }
                        }
                        // Cells are not told about the reflective writes, so the table is
                        // refreshed to redraw the copied values.
                        table.refresh();
                    }

                    // Columns with a userEditField never trigger onValueEdit, even when the value
                    // changed.
                    if (onValueEdit != null && (userEditField == null || userEditField.isEmpty())) {
                        onValueEdit.run();
                    }
                });

                Label label = new Label(caption);
                // The graphic label mirrors the column text through a bidirectional binding and
                // grows to fill the header cell.
                label.textProperty().bindBidirectional(tableColumn.textProperty());
                label.getStyleClass().add("column-header-label");
                label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                tableColumn.setGraphic(label);

                final String descriptionField = column.descriptionField();
                if (descriptionField != null && !descriptionField.isEmpty()) {
                    // The tooltip text is read from the named field with no instance and cast to
                    // String.
                    label.setTooltip(new Tooltip((String) ReflectionUtil.getFieldValue(clazz, descriptionField, null)));
                }

                // Each column gets an equal share of the table width, the table width divided by
                // the total annotated-field count.
                tableColumn.prefWidthProperty().bind(table.widthProperty().divide(amountOfColumns));

                table.getColumns().add(tableColumn);
            }
        }
    }

    /**
     * Only String, Integer and BigDecimal fields are supported; any other type throws
     * IllegalArgumentException while the table is built, and BigDecimal cells format with the
     * column's decimalPlaces.
     */
    private void setupCellFactory(Field field, TableColumn tableColumn, String editableField, Class clazz, int decimalPlaces) {
        Class<?> type = field.getType();
        if (String.class.isAssignableFrom(type)) {
            tableColumn.setCellFactory(implementEditableCondition(new DefaultStringConverter(), editableField, clazz));
        } else if (Integer.class.isAssignableFrom(type)) {
            tableColumn.setCellFactory(implementEditableCondition(new IntegerStringConverter(), editableField, clazz));
        } else if (BigDecimal.class.isAssignableFrom(type)) {
            tableColumn.setCellFactory(implementEditableCondition(new BigDecimalStringConverter(decimalPlaces), editableField, clazz));
        } else {
            throw new IllegalArgumentException("FieldType:[" + type + "], is not supported");
        }
    }

    private Callback<TableColumn, TableCell> implementEditableCondition(StringConverter stringConverter, String editableCondition, Class clazz) {
        // With no condition, cells only add the converter and keep the column's editability.
        if (editableCondition == null || editableCondition.isEmpty()) {
            return col -> new TextFieldTableCell(stringConverter);
        }
        return col -> new TextFieldTableCell(stringConverter) {
            @Override
            public void updateItem(Object item, boolean empty) {
                // Cells are reused for different rows, so editability is recomputed on every
                // update rather than once.
                super.updateItem(item, empty);

                if (empty)
                    setEditable(false);
                else {
                    Object rowValue = getTableView().getItems().get(getIndex());
                    // The condition method is invoked on the row object, and its result is cast to
                    // Boolean.
                    setEditable((Boolean) ReflectionUtil.invokeNoParamMethod(clazz, editableCondition, rowValue));
                }
            }
        };
    }

    private void disableCalculatedCrossSections(TableView<E> table) {
        // Each row's disabled state follows its item's givenOrCalculated property, so rows where
        // it is false can't be selected or edited.
        table.setRowFactory(tv -> {
            TableRow<E> row = new TableRow<>();
            row.disableProperty().bind(Bindings
                    .selectBoolean(row.itemProperty(), "givenOrCalculated")
                    .not());
            return row;
        });
    }

    protected abstract void onEditGraphically(E crossSection);

    private void setupContextMenu(TableView<E> table) {
        ContextMenu contextMenu = new ContextMenu();
        MenuItem editGraphicallyItem = new MenuItem("Edytuj graficznie");

        // Acts on the selected item, which need not be the row under the right-click; with nothing
        // selected the menu item does nothing.
        editGraphicallyItem.setOnAction(event -> {
            E selectedItem = table.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
                onEditGraphically(selectedItem);
            }
        });

        contextMenu.getItems().add(editGraphicallyItem);

        // One menu instance is reused and shown at the cursor on any secondary click inside the
        // table.
        table.addEventHandler(MouseEvent.MOUSE_CLICKED, t -> {
            if (t.getButton() == MouseButton.SECONDARY) {
                contextMenu.show(table, t.getScreenX(), t.getScreenY());
            }
        });
    }

    public void add(E crossSection) {
        table.getItems().add(crossSection);
    }

    /**
     * Returns the table's own list, so changes made through it show in the table.
     */
    public List<E> getItems() {
        return table.getItems();
    }

    public void deleteAdditionalCrossSections() {
        ObservableList<E> items = table.getItems();

        // Drops every row whose givenOrCalculated is false, the same rows the row factory
        // disables.
        items.removeIf(c -> ! c.isGivenOrCalculated());
    }

    public void calculateAdditionalCrossSections() {
        ObservableList<E> items = table.getItems();

        // Rows from an earlier run are cleared first, so repeated calls don't pile up generated
        // rows.
        items.removeIf(c -> ! c.isGivenOrCalculated());

        // size() is re-read on each pass, so the loop also walks over rows inserted at i + 1; a
        // pair is only expanded when both rows are given or calculated and filled in.
        for (int i = 0; i < items.size() - 1; i++) {
            E first = items.get(i);
            E second = items.get(i + 1);
            if (first.isGivenOrCalculated() && second.isGivenOrCalculated()
                    && first.hasAnythingFilledIn() && second.hasAnythingFilledIn()) {
                // Passes 8 as the count for the gap; a null result leaves the pair as it is.
                List<E> calculated = calculateAdditional(first, second, 8);
                if (calculated != null) {
                    items.addAll(i + 1, calculated);
                }
            }
        }
    }

    protected abstract List<E> calculateAdditional(E first, E second, int count);

    public void refresh() { table.refresh(); }

    public void setPane(StackPane pane) {
        this.pane = pane;
    }

    public void showAllRows() {
        // Sizes the table to its current rows: 10 rows give 10 * 30 + 35 = 335 plus insets; min,
        // pref and max are all fixed to that height, so the method must run again after rows
        // change.
        table.setFixedCellSize(30);
        int headerRowHeight = 35;
        int rowCount = table.getItems().size();
        double tableHeight = (rowCount * table.getFixedCellSize()) + table.getInsets().getTop() + table.getInsets().getBottom() + headerRowHeight;
        table.setMinHeight(tableHeight);
        table.setMaxHeight(tableHeight);
        table.setPrefHeight(tableHeight);
    }
}
