/*
 * Table cell value factory that shows a BigDecimal row value as text with a fixed number of
 * decimal places.
 */
package pl.midatia.retention.view.bigdecimal;

import java.math.BigDecimal;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class BigDecimalValueFactory implements Callback<TableColumn.CellDataFeatures<BigDecimal, String>, ObservableValue<String>> {
    private DecimalFormatter decimalFormatter;

    public BigDecimalValueFactory(int decimalPlaces) {
        decimalFormatter = new DecimalFormatter(decimalPlaces);
    }

    @Override
    public ObservableValue<String> call(TableColumn.CellDataFeatures<BigDecimal, String> param) {
        // Returns a new standalone property each call, so the cell shows the value as formatted at
        // that moment. A null row value gives a property holding null.
        return new SimpleStringProperty(decimalFormatter.toString(param.getValue()));
    }
}
