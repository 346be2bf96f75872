/*
 * A line chart of a soil cross-section profile against distance from the watercourse, with three
 * lines: terrain, groundwater without damming and groundwater with damming. The chart and its
 * empty series are built once in the constructor. Each draw call sets the title from a
 * SoilRetentionResult, clears all three series and refills them from the rows. The title shows the
 * retention gain and the damming range, with 0 wherever the result or one of its values is
 * missing.
 */
package pl.midatia.retention.view.soil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.VBox;

import lombok.Setter;

import pl.midatia.retention.calc.SoilRetentionResult;
import pl.midatia.retention.model.SoilCrossSection;

public class SoilRetentionLineChart extends VBox{

    private LineChart<Number, Number> lineChart;
    /**
     * The three series objects are kept for the chart's lifetime; draw only replaces their points,
     * so the chart never needs rebuilding.
     */
    private final XYChart.Series Tseries = new XYChart.Series();
    private final XYChart.Series WsSeries = new XYChart.Series();
    private final XYChart.Series Wseries = new XYChart.Series();
    private boolean reservoirRetention;
    @Setter private boolean basicRetention;

    public SoilRetentionLineChart(boolean reservoirRetention) {
        this.reservoirRetention = reservoirRetention;
        buildUI();
    }

    public void buildUI() {

        //defining the axes
        final NumberAxis xAxis = new NumberAxis();
        // The distance axis always includes 0, while the elevation axis is left free so elevations
        // far above 0 do not flatten the lines.
        xAxis.setForceZeroInRange(true);
        xAxis.setLabel("Długość od cieku, metry");

        final NumberAxis yAxis = new NumberAxis();
        yAxis.setForceZeroInRange(false);
        yAxis.setAutoRanging(true);
        yAxis.setLabel("Rzędne, m n.p.m.");

        //creating the chart
        lineChart = new LineChart<Number, Number>(xAxis, yAxis);
        // Animation is off so a redraw after clearing shows the new points at once.
        lineChart.setAnimated(false);

        // With no result yet, the title takes the non-basic branch, showing a volume gain of 0 and
        // a range of 0.
        setTitle(null);
        //naming the series
        Tseries.setName("teren");
        WsSeries.setName("zwierciadło wody gruntowej spiętrzonej");
        Wseries.setName("zwierciadło wody gruntowej bez spiętrzenia");

        // The order they are added sets the legend order and the default colour each line gets.
        lineChart.getData().addAll(Tseries, Wseries, WsSeries);
        this.getChildren().add(lineChart);
    }

    private void setTitle(SoilRetentionResult soilRetentionResult) {
        String title = "        Rzędne terenu (T) oraz  zw.wody gruntowej przed (W') i po (Ws') spiętrzeniu";

        // A basic result shows the gain per hectare; any other shows the total volume. intValue
        // truncates, so 152.9 is shown as 152.
        if (soilRetentionResult != null && soilRetentionResult.isBasicRetention()) {
            title += "\nJednostkowy przyrost retencji glebowo-gruntowej: "+(soilRetentionResult != null && soilRetentionResult.getDeltaRj() != null ? soilRetentionResult.getDeltaRj().intValue() : 0)+"㎥/ha ";
        } else {
            title += "\n Przyrost retencji glebowo-gruntowej: "+(soilRetentionResult != null && soilRetentionResult.getDeltaRm3() != null ? soilRetentionResult.getDeltaRm3().intValue() : 0)+"㎥ ";
        }
        title += ", Zasięg spiętrzenia w gruncie: "+(soilRetentionResult != null && soilRetentionResult.getCofkaRange() != null ? soilRetentionResult.getCofkaRange().intValue() : 0)+"m";

        lineChart.setTitle(title);
    }

    public void draw(Collection<SoilCrossSection> items, SoilRetentionResult soilRetentionResult) {
        setTitle(soilRetentionResult);

        // All three series are cleared before refilling, so points from an earlier draw never mix
        // with new ones.
        Tseries.getData().clear();
        WsSeries.getData().clear();
        Wseries.getData().clear();

        for (SoilCrossSection item : items) {
            // Fully empty rows and rows without a distance are skipped, and each series takes only
            // points whose own value is set, so the lines may have different point counts.
            if (!item.hasAnythingFilledIn() || item.getX() == null) continue;
            if (item.getT() != null)
                Tseries.getData().add(new XYChart.Data(round(item.getX()), round(item.getT())));
            if (item.getWs() != null)
                WsSeries.getData().add(new XYChart.Data(round(item.getX()), round(item.getWs())));
            if (item.getW() != null)
                Wseries.getData().add(new XYChart.Data(round(item.getX()), round(item.getW())));
        }
    }

    /**
     * BigDecimal values are rounded to 8 decimals with HALF_UP before becoming doubles, e.g.
     * 12.123456785 becomes 12.12345679.
     */
    private double round(BigDecimal input) {
        return input.setScale(8, RoundingMode.HALF_UP).doubleValue();
    }
}
