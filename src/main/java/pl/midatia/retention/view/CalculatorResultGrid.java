/*
 * Builds a three-column JavaFX grid of styled label cells with name, unit and value rows under a
 * fixed header row. Callers append rows in order through the add methods, which share one running
 * row counter.
 */
package pl.midatia.retention.view;

import java.util.List;

import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;

import pl.midatia.retention.model.NameUnitValue;

public class CalculatorResultGrid extends GridPane {

    /**
     * Next free row; it starts at 1 because row 0 holds the column headers.
     */
    private int currentRowIndex = 1;

    public CalculatorResultGrid() {
        buildUI();
    }

    private void buildUI() {
        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
        setWidth(visualBounds.getWidth() / 2);
        setVgap(0);
        setHgap(0);
        setAlignment(Pos.CENTER);

        getStyleClass().add("grid");

        // The percentages add up to 100, so the three constraints fill the whole grid width.
        this.addColumn("Wyszczególnienie", 70.0, 0);
        this.addColumn("Jednostka", 15.0, 1);
        this.addColumn("Wymiar", 15.0, 2);
    }

    private void addColumn(String caption, double percent, int index) {
        final Node columnHeader = buildHeader(caption);
        this.add(columnHeader, index, 0);

        ColumnConstraints columnConstraints = new ColumnConstraints();
        columnConstraints.setPercentWidth(percent);

        this.getColumnConstraints().addAll(columnConstraints);
    }

    /**
     * Each part gets a leading space as padding; a null part shows as " null" through string
     * concatenation.
     */
    public void add(NameUnitValue nameUnitValue) {
        addRow(
                currentRowIndex++,
                buildCell(" " + nameUnitValue.getName()),
                buildCell(" " + nameUnitValue.getUnit()),
                buildCell(" " + nameUnitValue.getValue())
        );
    }

    /**
     * Adds a header-styled row spanning all three columns, for a caption between data rows.
     */
    public void add(String columnSpanText) {
        add(buildHeader(columnSpanText), 0, currentRowIndex++, 3, 1);
    }

    public void addAll(List<NameUnitValue> elements) {
        // A null list adds nothing instead of throwing.
        if (elements == null) {
            return;
        }
        for (NameUnitValue element : elements) {
            add(element);
        }
    }

    private Node buildHeader(String value) {
        final Label label = new Label(value);
        label.getStyleClass().add("column-header-label");
        label.setAlignment(Pos.CENTER);

        // Headers sit in a BorderPane, which centres the label, while data cells use a plain Pane
        // that leaves the label at its top-left corner.
        BorderPane cell = new BorderPane(label);
        cell.getStyleClass().add("grid-table-header");

        return cell;
    }

    private Node buildCell(String value) {
        final Label label = new Label(value);

        Pane cell = new Pane(label);
        cell.getStyleClass().add("grid-table-cell");

        return cell;
    }
}
