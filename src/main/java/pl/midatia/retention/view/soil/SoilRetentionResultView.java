/*
 * Builds a JavaFX panel that shows the outcome of a soil-retention calculation as a warning line
 * followed by a result grid. The constructor fills the panel at once. buildUI picks one of four
 * grid layouts from the result's water-object type and adds section headings and name/unit/value
 * rows to a CalculatorResultGrid. The river layouts also read the river result, and the
 * RIVER_SECOND layout the reservoir result, from the SceneController singleton, so those results
 * have to be there when this view is built. Shared helpers format BigDecimals with fixed decimal
 * places, format integers by locale and show "0" for missing values.
 */
package pl.midatia.retention.view.soil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.geometry.Rectangle2D;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Screen;

import pl.midatia.retention.calc.Calculator;
import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.calc.RiverRetentionResult;
import pl.midatia.retention.calc.SoilRetentionResult;
import pl.midatia.retention.model.NameUnitValue;
import pl.midatia.retention.util.CompareToUtil;
import pl.midatia.retention.view.CalculatorResultGrid;
import pl.midatia.retention.view.SceneController;
import pl.midatia.retention.view.bigdecimal.BigDecimalStringConverter;
import pl.midatia.retention.view.river.RiverRetentionResultView;

public class SoilRetentionResultView extends VBox {

    /**
     * Static converters shared by every instance, used for values shown with two decimal places
     * such as water levels, areas and millimetre results.
     */
    private static BigDecimalStringConverter twoDecimalPlaceBigDecimalStringConverter = new BigDecimalStringConverter(2, true);
    /**
     * Three-decimal converter, used only for the reservoir surface area row.
     */
    private static BigDecimalStringConverter threeDecimalPlaceBigDecimalStringConverter = new BigDecimalStringConverter(3, true);

    /**
     * Locale-dependent formatter used for integer m³ totals, so grouping separators follow the
     * default locale. NumberFormat is not thread-safe, which is why each view keeps its own
     * instance.
     */
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

    /**
     * Warning text shown when the result reports that the backwater range reached the catchment
     * boundary.
     */
    private static final String COFKA_REACHED_MAX_AND_L_EQUALS_MAXX
            = "Zasięg spiętrzenia przekroczył granicę zlewni.";
    private static final String COFKA_IS_APPROXIMATE = "Wynik cofki jest aproksymacją, epsilon: ";

    /**
     * Builds the whole UI during construction. A CalculatorException from buildUI reaches the
     * caller, and no view is created.
     */
    public SoilRetentionResultView(SoilRetentionResult result) throws CalculatorException {
        buildUI(result);
    }

    public void buildUI(SoilRetentionResult result) throws CalculatorException {
        // The width is four fifths of the primary screen's usable area, so a 1920-pixel-wide
        // visual bound gives a 1536-pixel panel.
        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
        setWidth(visualBounds.getWidth() / 1.25);

        // The warning is added before the grid, so it shows above the results.
        if (result.isCofkaReachedMaxAndLEqualsMaxX()) {
            addWarning(COFKA_REACHED_MAX_AND_L_EQUALS_MAXX);
        }

        CalculatorResultGrid resultGrid = new CalculatorResultGrid();

        RiverRetentionResult riverResult;

        // RIVER, RIVER_SECOND, the two reservoir types and SOIL each get their own layout. The two
        // reservoir types share one layout.
        switch (result.getWaterObjectType()) {
            case RIVER:
                // The channel retention shown with this soil result comes from the controller, not
                // from the soil result itself.
                riverResult = SceneController.getInstance().riverResult();
                addToGridForAMethod(resultGrid, result, riverResult);
                break;
            case RIVER_SECOND:
                riverResult = SceneController.getInstance().riverResult();
                // Method B needs three results: this one, the river one and a separately stored
                // reservoir soil result.
                SoilRetentionResult reservoirResult = SceneController.getInstance().reservoirResult();
                addToGridForBMethod(resultGrid, result, riverResult, reservoirResult);
                break;
            case RESERVOIR_SECOND:
            case RESERVOIR_THIRD:
                addToGridForCorDMethod(resultGrid, result);
                break;
            case SOIL:
                addToGridForEMethod(resultGrid, result);
                break;
            // An unsupported type throws before the grid is attached, so only the optional warning
            // would be on the panel.
            default: throw new IllegalArgumentException("WaterObjectType:[" + result.getWaterObjectType() + "], is not supported.");
        }
        // The grid is added last, after the optional warning.
        getChildren().add(resultGrid);
    }

    private void addInformation(String message) {
        getChildren().add(new Text(message));
    }

    private void addWarning(String message) {
        // The prefixed text carries the "message-warning" style class, so a stylesheet can style
        // it.
        Text text = new Text("⚠ Uwaga: " + message);
        text.getStyleClass().add("message-warning");
        getChildren().add(text);
    }

    /**
     * Reads the milliseconds as a Duration and picks a unit by size. Up to one second it returns
     * raw milliseconds, up to one minute whole seconds, and above that whole minutes. Seconds and
     * minutes are truncated, not rounded, so 1500 gives "1s" and 90000 gives "1min".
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

    private String showBigDecimal(BigDecimal input) {
        return numberFormat.format(input);
    }

    /**
     * Unlike the Integer overload, this uses BigDecimal's own string form, so no locale grouping
     * or decimal separator is applied.
     */
    private String valueOfZeroIfNull(BigDecimal value) {
        if (value != null) {
            return String.valueOf(value);
        }
        return "0";
    }

    /**
     * Integers go through the locale formatter. A null shows as "0", so a missing value looks the
     * same as a zero result.
     */
    private String valueOfZeroIfNull(Integer value) {
        if (value != null) {
            return numberFormat.format(value);
        }
        return "0";
    }

    /**
     * Turns null into zero so the totals below can add boxed values without throwing on unboxing.
     */
    private Integer zeroIfNull(Integer value) {
        if (value != null) {
            return value;
        }
        return 0;
    }

    /**
     * Method A shows channel retention from the river result, then the soil retention caused by
     * raising water in the watercourse, then their combined m³ gain.
     */
    private void addToGridForAMethod(CalculatorResultGrid resultGrid, SoilRetentionResult result, RiverRetentionResult riverResult) {
        resultGrid.add("Retencja korytowa");
        resultGrid.addAll(RiverRetentionResultView.buildElements(riverResult));

        resultGrid.add("Retencja glebowo-gruntowa od piętrzenia wody w cieku");
        resultGrid.addAll(buildRiverElements(result));

        // A missing total counts as zero. For example, a river gain of 1200 with no soil m³ gives
        // 1200, and with 800 soil m³ gives 2000.
        int summaryRetention = zeroIfNull(riverResult.getDeltaVSum()) + zeroIfNull(result.getDeltaRm3());
        resultGrid.add("Retencja korytowa i glebowo-gruntowa");
        resultGrid.add(NameUnitValue.builder().name("Przyrost retencji ").unit("m³").value(numberFormat.format(summaryRetention)).build());
    }

    /**
     * Method B builds four sections and a summary from the reservoir result, the river result and
     * this result's method-B split into reservoir and river parts. The reservoir gain is the level
     * rise times the surface area, rounded half up to whole m³. For example, Ws 101.50, W 101.20
     * and Azb 2.5 give 0.30 × 2.5 × 10000 = 7500.
     */
    private void addToGridForBMethod(CalculatorResultGrid resultGrid, SoilRetentionResult result, RiverRetentionResult riverResult, SoilRetentionResult reservoirResult) throws CalculatorException {
        // water level rise times reservoir area, hectares converted to m²
        int basicReservoirRetention = reservoirResult.getWs()
                .subtract(reservoirResult.getW())
                .multiply(reservoirResult.getAzb())
                .multiply(Calculator.TEN_THOUSAND)
                .setScale(0, RoundingMode.HALF_UP)
                .intValue();

        resultGrid.add("Retencja zbiornikowa");
        resultGrid.addAll(buildBasicReservoirElements(reservoirResult, basicReservoirRetention));

        resultGrid.add("Retencja korytowa");
        resultGrid.addAll(RiverRetentionResultView.buildElements(riverResult));

        resultGrid.add("Retencja glebowo-gruntowa od piętrzenia wody w zbiorniku");
        // Area and m³ come from the reservoir part of the method-B split, while the unit gain,
        // range and mm rows still come from reservoirResult.
        resultGrid.addAll(buildReservoirElements(reservoirResult, result.getMethodBExtraResult().getReservoirPart().getA(), result.getMethodBExtraResult().getReservoirPart().getDeltaRm3()));

        resultGrid.add("Retencja glebowo-gruntowa od piętrzenia wody w cieku");
        // The river part supplies only area and m³. The distance, unit gain, range and mm rows are
        // read from this result as a whole.
        resultGrid.addAll(buildRiverElements(result, result.getMethodBExtraResult().getRiverPart().getA(), result.getMethodBExtraResult().getRiverPart().getDeltaRm3()));

        resultGrid.add("Podsumowanie");
        // The first summary line adds channel and basic reservoir retention. Soil retention is
        // reported separately on the next line.
        int summaryRetention1st = zeroIfNull(riverResult.getDeltaVSum()) + zeroIfNull(basicReservoirRetention);
        resultGrid.add(NameUnitValue.builder().name("Przyrost retencji zbiornikowej i korytowej").unit("m³").value(numberFormat.format(summaryRetention1st)).build());
        resultGrid.add(NameUnitValue.builder().name("Przyrost retencji glebowo-gruntowej").unit("m³").value(numberFormat.format(zeroIfNull(result.getDeltaRm3()))).build());
        // The mm total adds the reservoir soil result's mm to this result's mm, so 12.34 and 5.66
        // are shown as 18.00.
        BigDecimal summaryRetentionMM = reservoirResult.getDeltaRmm().add(result.getDeltaRmm());
        resultGrid.add(NameUnitValue.builder().name("Przyrost retencji glebowo-gruntowej").unit("mm").value(twoDecimalPlaceBigDecimalStringConverter.toString(summaryRetentionMM)).build());
    }

    /**
     * For a single-cause result, the area and m³ rows use the result's own A and deltaRm3.
     */
    private List<NameUnitValue> buildRiverElements(SoilRetentionResult result) {
        return buildRiverElements(result, result.getA(), result.getDeltaRm3());
    }

    /**
     * The rows appear in a fixed order: distance, unit gain, range, area, m³, mm. Only area and m³
     * come from the parameters. The mm row always reads the result.
     */
    private List<NameUnitValue> buildRiverElements(SoilRetentionResult result, BigDecimal A, Integer deltaRm3) {
        List<NameUnitValue> resultList = new ArrayList<>();
        resultList.add(NameUnitValue.builder().name("Odległość przekroju hydrogeologicznego od piętrzenia").unit("m").value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getAlphaTimesLc())).build());
        resultList.add(NameUnitValue.builder().name("Jednostkowy przyrost retencji").unit("m³/ha").value(valueOfZeroIfNull(result.getDeltaRj())).build());
        resultList.add(NameUnitValue.builder().name("Zasięg spiętrzenia wody gruntowej").unit("m").value(valueOfZeroIfNull(result.getCofkaRange())).build());
        resultList.add(NameUnitValue.builder().name("Pole powierzchni na którą oddziałuje piętrzenie wody w cieku").unit("ha").value(twoDecimalPlaceBigDecimalStringConverter.toString(A)).build());
        resultList.add(NameUnitValue.builder().name("Przyrost retencji glebowo-gruntowej od korytowej").unit("m³").value(valueOfZeroIfNull(deltaRm3)).build());
        resultList.add(NameUnitValue.builder().name("Przyrost retencji glebowo-gruntowej od korytowej").unit("mm").value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getDeltaRmm())).build());
        return resultList;
    }

    /**
     * Single-cause overload for reservoir layouts, taking area and m³ from the result itself.
     */
    private List<NameUnitValue> buildReservoirElements(SoilRetentionResult result) {
        return buildReservoirElements(result, result.getA(), result.getDeltaRm3());
    }

    /**
     * Same as the river rows, but without the hydrogeological distance row and with reservoir
     * wording.
     */
    private List<NameUnitValue> buildReservoirElements(SoilRetentionResult result, BigDecimal A, Integer deltaRm3) {
        List<NameUnitValue> resultList = new ArrayList<>();
        resultList.add(NameUnitValue.builder().name("Jednostkowy przyrost retencji glebowo-gruntowej").unit("m³/ha").value(valueOfZeroIfNull(result.getDeltaRj())).build());
        resultList.add(NameUnitValue.builder().name("Zasięg spiętrzenia wody gruntowej").unit("m").value(valueOfZeroIfNull(result.getCofkaRange())).build());
        resultList.add(NameUnitValue.builder().name("Pole powierzchni na którą oddziałuje piętrzenie wody w zbiorniku").unit("ha").value(twoDecimalPlaceBigDecimalStringConverter.toString(A)).build());
        resultList.add(NameUnitValue.builder().name("Przyrost retencji glebowo-gruntowej od zbiornikowej").unit("m³").value(valueOfZeroIfNull(deltaRm3)).build());
        resultList.add(NameUnitValue.builder().name("Przyrost retencji glebowo-gruntowej od zbiornikowej").unit("mm").value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getDeltaRmm())).build());
        return resultList;
    }

    /**
     * Shows the reservoir area to three decimals and both water levels to two. The precomputed m³
     * gain is boxed and formatted by locale.
     */
    private List<NameUnitValue> buildBasicReservoirElements(SoilRetentionResult result, int basicReservoirRetention) {
        List<NameUnitValue> resultList = new ArrayList<>();
        resultList.add(NameUnitValue.builder().name("Powierzchnia zbiornika").unit("ha").value(threeDecimalPlaceBigDecimalStringConverter.toString(result.getAzb())).build());
        resultList.add(NameUnitValue.builder().name("Rzędna piętrzenia wody w zbiorniku").unit("m n.p.m.").value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getWs())).build());
        resultList.add(NameUnitValue.builder().name("Rzędna zwierciadła wody w zbiorniku bez piętrzenia").unit("m n.p.m.").value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getW())).build());
        resultList.add(NameUnitValue.builder().name("Przyrost retencji zbiornikowej").unit("m³").value(valueOfZeroIfNull(basicReservoirRetention)).build());
        return resultList;
    }

    /**
     * Methods C and D apply the same level-rise times area formula to this result's own Ws, W and
     * Azb. For example, a 0.5 m rise over 1.2 ha gives 6000 m³.
     */
    private void addToGridForCorDMethod(CalculatorResultGrid resultGrid, SoilRetentionResult result) {
        int basicReservoirRetention = result.getWs()
                .subtract(result.getW())
                .multiply(result.getAzb())
                .multiply(Calculator.TEN_THOUSAND)
                .setScale(0, RoundingMode.HALF_UP)
                .intValue();

        resultGrid.add("Retencja zbiornikowa");
        resultGrid.addAll(buildBasicReservoirElements(result, basicReservoirRetention));

        resultGrid.add("Retencja glebowo-gruntowa od piętrzenia wody w zbiorniku");
        resultGrid.addAll(buildReservoirElements(result));

        // Combined total of basic reservoir and soil m³. A null soil value adds zero.
        int summaryRetention = zeroIfNull(basicReservoirRetention) + zeroIfNull(result.getDeltaRm3());
        resultGrid.add("Retencja zbiornikowa i glebowo-gruntowa");
        resultGrid.add(NameUnitValue.builder().name("Przyrost retencji ").unit("m³").value(numberFormat.format(summaryRetention)).build());
    }

    /**
     * The soil-only layout lists the two levels, the unit gain and the range without a heading or
     * a total. Its rows are built inline rather than through the shared builders.
     */
    private void addToGridForEMethod(CalculatorResultGrid resultGrid, SoilRetentionResult result) {
        List<NameUnitValue> resultList = new ArrayList<>();
        resultList.add(NameUnitValue.builder().name("Rzędna piętrzenia wody w cieku").unit("m n.p.m.").value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getWs())).build());
        resultList.add(NameUnitValue.builder().name("Rzędna zwierciadła wody w cieku bez piętrzenia").unit("m n.p.m.").value(twoDecimalPlaceBigDecimalStringConverter.toString(result.getW())).build());
        resultList.add(NameUnitValue.builder().name("Jednostkowy przyrost retencji").unit("m³/ha").value(valueOfZeroIfNull(result.getDeltaRj())).build());
        resultList.add(NameUnitValue.builder().name("Zasięg spiętrzenia wody gruntowej").unit("m").value(valueOfZeroIfNull(result.getCofkaRange())).build());

        resultGrid.addAll(resultList);
    }

}
