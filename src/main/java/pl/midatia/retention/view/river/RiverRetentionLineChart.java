/*
 * Draws the river's longitudinal profile as four line series over chainage L: bed D, dammed water
 * surface Ws, undammed water surface W and terrain T. The chart and its series are created once in
 * buildUI. Each draw call clears and refills the series from the given sections, and its title
 * reports the result's retention gain and backwater range.
 */
package pl.midatia.retention.view.river;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.VBox;

import pl.midatia.retention.calc.RiverRetentionResult;
import pl.midatia.retention.model.RiverCrossSection;

public class RiverRetentionLineChart extends VBox {

    private LineChart<Number, Number> lineChart;
    /**
     * These series objects are kept for the lifetime of the chart and only their data lists are
     * replaced, so the legend and styling stay stable between draws.
     */
    private final XYChart.Series Dseries = new XYChart.Series();
    private final XYChart.Series WsSeries = new XYChart.Series();
    private final XYChart.Series Wseries = new XYChart.Series();
    private final XYChart.Series Tseries = new XYChart.Series();

    public RiverRetentionLineChart() {
        buildUI();
    }

    public void buildUI() {
        final NumberAxis xAxis = new NumberAxis();
        // Length always starts the axis at zero. Elevations are not forced to include zero, so the
        // y axis zooms onto the actual level range.
        xAxis.setForceZeroInRange(true);
        xAxis.setLabel("Długość, metry");

        final NumberAxis yAxis = new NumberAxis();
        yAxis.setForceZeroInRange(false);
        yAxis.setAutoRanging(true);
        yAxis.setLabel("Rzędne, m n.p.m.");

        lineChart = new LineChart<Number, Number>(xAxis, yAxis);
        // With animation off, clearing and refilling the series on each draw shows the new profile
        // at once.
        lineChart.setAnimated(false);
        // Before any result exists, the title shows zero for both the retention gain and the
        // backwater range.
        setTitle(null);
        Dseries.setName("Dno");
        WsSeries.setName("Zwierciadło wody spiętrzonej");
        Wseries.setName("Zwierciadło wody bez spiętrzenia");
        Tseries.setName("Teren");

        // The order in which the series are added fixes their legend order and default colours.
        lineChart.getData().addAll(Dseries, WsSeries, Wseries, Tseries);

        getChildren().add(lineChart);
    }

    /**
     * Both figures are truncated to whole numbers by intValue. Any missing value, or a null
     * result, is shown as 0.
     */
    private void setTitle(RiverRetentionResult riverRetentionResult) {
        String title = "Przekrój podłużny cieku z rzędnymi dna D, zw.wody spiętrzonej Ws i zw. w. bez spiętrzenia W";
        title +=
                "\n                           Przyrost retencji korytowej: " +
                        (riverRetentionResult != null && riverRetentionResult.getDeltaVSum() != null ? riverRetentionResult.getDeltaVSum().intValue() : 0) +
                        "㎥, Zasięg cofki: " +
                        (riverRetentionResult != null && riverRetentionResult.getCofkaRange() != null ? riverRetentionResult.getCofkaRange().intValue() : 0) +
                        "m";
        lineChart.setTitle(title);
    }

    public void draw(Collection<RiverCrossSection> items,  RiverRetentionResult riverRetentionResult) {
        setTitle(riverRetentionResult);
        // All series are emptied first, so calling draw again replaces the previous profile
        // instead of adding to it.
        Tseries.getData().clear();
        Dseries.getData().clear();
        WsSeries.getData().clear();
        Wseries.getData().clear();
        for (RiverCrossSection item : items) {
            // Sections with nothing filled in are skipped entirely, even if L is set, and so are
            // sections without L.
            if (!item.hasAnythingFilledIn() || item.getL() == null) {
                continue;
            }
            if (item.getD() != null) {
                Dseries.getData().add(
                        new XYChart.Data(round(item.getL()), round(item.getD()))
                );
            }
            if (item.getWs() != null) {
                WsSeries.getData().add(
                        new XYChart.Data(round(item.getL()), round(item.getWs()))
                );
            }

            if (item.getW() != null) {
                Wseries.getData().add(
                        new XYChart.Data(round(item.getL()), round(item.getW()))
                );
            }

            // Terrain is taken from getMinNotNullT. When it returns null, the section gets no
            // terrain point, while its other series still get theirs.
            BigDecimal T = item.getMinNotNullT();
            if (T != null) {
                Tseries.getData().add(
                        new XYChart.Data(round(item.getL()),  round(T))
                );
            }
        }
    }

    /**
     * Rounds half-up to eight decimal places before converting to double. For example, 1.123456789
     * becomes 1.12345679.
     */
    private double round(BigDecimal input) {
        return input.setScale(8, RoundingMode.HALF_UP).doubleValue();
    }
}
