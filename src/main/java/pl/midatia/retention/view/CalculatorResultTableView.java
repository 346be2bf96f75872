/*
 * Read-only JavaFX table of name, unit and value rows that grows with its item count and copies
 * the first selected cell to the system clipboard on Ctrl+C. Column widths are fixed fractions of
 * half the primary screen width, taken when the columns are created.
 */
package pl.midatia.retention.view;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.stage.Screen;

import pl.midatia.retention.model.NameUnitValue;

public class CalculatorResultTableView extends TableView<NameUnitValue> {

    public CalculatorResultTableView() {
        buildUI();
    }

    private void buildUI() {
        setEditable(false);

        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
        // The width is set before addColumn runs, because each column reads getWidth() once to fix
        // its size.
        setWidth(visualBounds.getWidth() / 2);
        setFixedCellSize(30);
        // Height follows the item count: 5 rows give 5 * 30 + 40 = 190; the cell size is read
        // once, when the binding is made.
        prefHeightProperty().bind(Bindings.size(this.getItems()).multiply(this.getFixedCellSize()).add(40));

        addColumn("name", "Wyszczególnienie", 0.7);
        addColumn("unit", "Jednostka", 0.15);
        addColumn("value", "Wymiar", 0.15);

        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        getSelectionModel().setCellSelectionEnabled(true);
        setOnKeyReleased(evt -> {
            if (evt.isControlDown() && evt.getCode() == KeyCode.C) {
                List<TablePosition> selectedCells = getSelectionModel().getSelectedCells();
                if (!selectedCells.isEmpty()) {
                    TablePosition selectedCell = selectedCells.get(0);
                    // Only the first selected cell is copied; the cast holds because every column
                    // is created as a String column.
                    String value = (String) selectedCell.getTableColumn().getCellData(selectedCell.getRow());

                    Clipboard clipboard = Clipboard.getSystemClipboard();
                    ClipboardContent content = new ClipboardContent();
                    content.putString(value);
                    clipboard.setContent(content);
                }
            }
        });

    }

    private void addColumn(String fieldName, String caption, double width) {
        TableColumn<NameUnitValue, String> column = new TableColumn<>(caption);
        column.setSortable(false);

        column.setCellValueFactory(new PropertyValueFactory<>(fieldName));
        // Min, pref and max are equal, so a fraction of 0.7 keeps that column at 70% of the width
        // fixed at construction.
        column.setPrefWidth(getWidth() * width);
        column.setMinWidth(getWidth() * width);
        column.setMaxWidth(getWidth() * width);

        Label label = new Label(caption);
        label.textProperty().bindBidirectional(column.textProperty());
        label.getStyleClass().add("column-header-label");
        label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        column.setGraphic(label);

        this.getColumns().add(column);
    }
}
