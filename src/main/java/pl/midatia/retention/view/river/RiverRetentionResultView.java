/*
 * Shows a river calculation result as a small name, unit and value table built by buildElements
 * and placed in a CalculatorResultGrid. It also has helpers for adding plain and warning text
 * lines and for formatting durations.
 */
package pl.midatia.retention.view.river;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import pl.midatia.retention.calc.RiverRetentionResult;
import pl.midatia.retention.model.NameUnitValue;
import pl.midatia.retention.util.CompareToUtil;
import pl.midatia.retention.view.CalculatorResultGrid;
import pl.midatia.retention.view.bigdecimal.BigDecimalStringConverter;

public class RiverRetentionResultView extends VBox {

    /**
     * A single converter formatting to two decimal places is shared by every instance and by the
     * static buildElements.
     */
    private static BigDecimalStringConverter twoDecimalPlaceBigDecimalStringConverter = new BigDecimalStringConverter(2, true);

    public RiverRetentionResultView(RiverRetentionResult result) {
        buildUI(result);
    }

    public void buildUI(RiverRetentionResult result) {
        CalculatorResultGrid resultGrid = new CalculatorResultGrid();
        resultGrid.addAll(buildElements(result));
        getChildren().add(resultGrid);
    }

    private void addInformation(String message) {
        getChildren().add(new Text(message));
    }

    /**
     * The prefix and the message-warning style class make the warning look different from lines
     * added by addInformation.
     */
    private void addWarning(String message) {
        Text text = new Text("⚠ Uwaga: " + message);
        text.getStyleClass().add("message-warning");
        getChildren().add(text);
    }

    /**
     * Values up to one second inclusive stay in milliseconds. For example, 1000 gives "1000ms",
     * 45000 gives "45s" and 150000 gives "2min". Seconds and minutes are truncated, not rounded.
     */
    private String convertDuration(long durationInMs) {
        Duration input = Duration.ofMillis(durationInMs);
        if (CompareToUtil.lessEqual(input, Duration.ofSeconds(1))) {
            return durationInMs + "ms";
        }
        if (CompareToUtil.lessEqual(input, Duration.ofMinutes(1))) {
            return input.toSeconds() + "s";
        }
        return input.toMinutes() + "min";
    }

    /**
     * Missing integer results are shown as "0", not as an empty cell.
     */
    private static String valueOfZeroIfNull(Integer value) {
        if (value != null) {
            return String.valueOf(value);
        }
        return "0";
    }

    /**
     * Returns four rows in a fixed order: dammed level, undammed level, backwater range and
     * retention gain. Because the method is static, it can be called without building the view.
     * The two levels go through the two-decimal converter, and the two integer results fall back
     * to "0" when null.
     */
    public static List<NameUnitValue> buildElements(RiverRetentionResult result) {
        List<NameUnitValue> resultList = new ArrayList<>();
        resultList.add(
                NameUnitValue.builder()
                .name("Rzędna piętrzenia wody w cieku")
                .unit("m n.p.m.")
                .value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getWs()))
                .build()
        );
        resultList.add(
                NameUnitValue.builder()
                .name("Rzędna zw. wody w cieku bez piętrzenia")
                .unit("m n.p.m.")
                .value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getW()))
                .build()
        );
        resultList.add(
                NameUnitValue.builder()
                .name("Zasięg cofki na cieku")
                .unit("m")
                .value(valueOfZeroIfNull(result.getCofkaRange()))
                .build()
        );
        resultList.add(
                NameUnitValue.builder()
                .name("Przyrost retencji korytowej")
                .unit("m³")
                .value(valueOfZeroIfNull(result.getDeltaVSum()))
                .build()
        );
        return resultList;
    }
}
