/*
 * Drives the soil and groundwater module in its base, reservoir and river-linked variants,
 * checking the result dialog, the last result object, the chart and the graphic editor. Each test
 * opens the sample model fresh, and the soil views are reached by switching from the river view.
 * The river-linked variants depend on order: the river and reservoir calculations must run first,
 * or the soil calculation answers with a "missing backwater range" message. Expected numbers are
 * built from the view's last result and formatted the same way as the dialog text.
 */
package pl.midatia.retention.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.chooseType;
import static pl.midatia.retention.FxTestSupport.clickLater;
import static pl.midatia.retention.FxTestSupport.closeDialog;
import static pl.midatia.retention.FxTestSupport.dialog;
import static pl.midatia.retention.FxTestSupport.editGraphically;
import static pl.midatia.retention.FxTestSupport.find;
import static pl.midatia.retention.FxTestSupport.fx;
import static pl.midatia.retention.FxTestSupport.press;
import static pl.midatia.retention.FxTestSupport.show;
import static pl.midatia.retention.FxTestSupport.textOf;
import static pl.midatia.retention.FxTestSupport.type;

import java.text.NumberFormat;
import java.util.List;

import javafx.scene.chart.LineChart;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.midatia.retention.FxTestSupport;
import pl.midatia.retention.calc.SoilRetentionResult;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.model.SoilGlobalValues.WaterObjectType;
import pl.midatia.retention.view.river.RiverRetentionView;
import pl.midatia.retention.view.soil.SoilRetentionView;

class SoilModuleTest {
    private RiverRetentionView river;

    @BeforeEach
    void openModules() throws Exception {
        river = FxTestSupport.openModules(FxTestSupport.sampleModel());
    }

    /**
     * Presses "Wylicz" on the given view and returns the text of the dialog it raises, whether
     * that dialog shows a result or an error.
     */
    private static String calculate(SoilRetentionView view) throws Exception {
        clickLater(view, "Wylicz");
        return closeDialog();
    }

    /**
     * Uses the default locale's grouping, so the expected strings carry the same thousands
     * separators as the dialog text.
     */
    private static String number(int value) {
        return NumberFormat.getNumberInstance().format(value);
    }

    @Test
    void baseTypeGivesTheUnitResultTheChartAndTheMoisture() throws Exception {
        SoilRetentionView soil = show("Przełącz na glebowo-gruntowa");
        String result = calculate(soil);

        SoilRetentionResult last = soil.getLastResult();
        assertNotNull(last, result);
        assertEquals(WaterObjectType.SOIL, last.getWaterObjectType());
        // The expected unit gain and range are taken from the last result, so only the formatting
        // and the row label are checked here.
        assertTrue(result.contains("Jednostkowy przyrost retencji|m³/ha|" + number(last.getDeltaRj())), result);
        assertTrue(result.contains("Zasięg spiętrzenia wody gruntowej|m|" + number(last.getCofkaRange())), result);
        // The base type shows no combined-retention rows, which start with "Retencja".
        assertFalse(result.contains("Retencja"), result);
        List<SoilCrossSection> profiles = soil.getCrossSections();
        // Only the first six given or calculated profiles are required to carry an agriculture
        // status.
        assertTrue(profiles.stream().filter(SoilCrossSection::isGivenOrCalculated).limit(6)
                .allMatch(p -> p.getAgricultureStatus() != null));
        LineChart<?, ?> chart = find(soil, LineChart.class).get(0);
        // Seven chart points for the base type.
        assertEquals(7, fx(() -> chart.getData().get(0).getData().size()));
    }

    @Test
    void reservoirTypesAddTheReservoirRetention() throws Exception {
        SoilRetentionView reservoir = show("Przełącz na glebowo-gruntową zbiornikową");
        String result = calculate(reservoir);

        SoilRetentionResult last = reservoir.getLastResult();
        // The backwater range for the reservoir variant of the sample model is 349 m.
        assertEquals(349, last.getCofkaRange());
        // (Ws' - W') * 2 ha * 10 000 m² = 0.6 * 20 000
        assertTrue(result.contains("Przyrost retencji zbiornikowej|m³|12,000"), result);
        // The combined row adds the fixed reservoir gain of 12000 m³ to this module's soil gain.
        assertTrue(result.contains("Retencja zbiornikowa i glebowo-gruntowa|Przyrost retencji|m³|"
                + number(12000 + last.getDeltaRm3())), result);

        // RESERVOIR_THIRD replaces the combined row with a soil-gain-from-reservoir row.
        chooseType(reservoir, WaterObjectType.RESERVOIR_THIRD);
        result = calculate(reservoir);
        assertEquals(WaterObjectType.RESERVOIR_THIRD, reservoir.getLastResult().getWaterObjectType());
        assertTrue(result.contains("Przyrost retencji glebowo-gruntowej od zbiornikowej|m³|"
                + number(reservoir.getLastResult().getDeltaRm3())), result);
    }

    @Test
    void riverTypesNeedTheEarlierResultsAndAddThem() throws Exception {
        SoilRetentionView soil = show("Przełącz na glebowo-gruntowa");
        chooseType(soil, WaterObjectType.RIVER);
        // Before any river calculation, the RIVER type stops with the missing-range message
        // instead of a result.
        assertTrue(calculate(soil).startsWith("Brakuje zasięgu cofki w retencji korytowej"));

        show("Przełącz na korytową");
        clickLater(river, "Wylicz");
        closeDialog();
        show("Przełącz na glebowo-gruntowa");
        String result = calculate(soil);
        SoilRetentionResult riverType = soil.getLastResult();
        assertEquals(WaterObjectType.RIVER, riverType.getWaterObjectType());
        assertTrue(result.contains("Retencja korytowa|Rzędna piętrzenia wody w cieku|m n.p.m.|"), result);
        // The combined row adds the river's 1119 m³ channel gain to the soil gain.
        assertTrue(result.contains("Retencja korytowa i glebowo-gruntowa|Przyrost retencji|m³|"
                + number(1119 + riverType.getDeltaRm3())), result);

        chooseType(soil, WaterObjectType.RIVER_SECOND);
        // RIVER_SECOND also needs a reservoir result and fails the same way until one exists.
        assertTrue(calculate(soil).startsWith("Brakuje zasięgu cofki w retencji glebowo-gruntowej dla zbiornika"));

        SoilRetentionView reservoir = show("Przełącz na glebowo-gruntową zbiornikową");
        calculate(reservoir);
        show("Przełącz na glebowo-gruntowa");
        result = calculate(soil);
        SoilRetentionResult riverSecond = soil.getLastResult();
        assertNotNull(riverSecond.getMethodBExtraResult());
        // With both earlier results present, the summary adds the reservoir's 12000 to the river's
        // 1119.
        assertTrue(result.contains("Podsumowanie|Przyrost retencji zbiornikowej i korytowej|m³|" + number(1119 + 12000)), result);
        assertTrue(result.contains("Przyrost retencji glebowo-gruntowej|m³|" + number(riverSecond.getDeltaRm3())), result);
    }

    @Test
    void graphicEditCarriesValuesToLaterProfilesAndSavesThem() throws Exception {
        SoilRetentionView soil = show("Przełącz na glebowo-gruntowa");
        List<SoilCrossSection> profiles = soil.getCrossSections();
        // With profile 2's P cleared, the editor can fill it from profile 1's typed value.
        profiles.get(1).setP(null);

        editGraphically(soil, 0);
        DialogPane pane = dialog();
        type(pane, "Profil 1 -> " + SoilCrossSection.PDescription, "94");
        // Typing 94 in profile 1 is copied into the emptied profile 2 at once, while profile 3
        // keeps its own 95.00.
        assertEquals("94.00", textOf(pane, "Profil 2 -> " + SoilCrossSection.PDescription));
        assertEquals("95.00", textOf(pane, "Profil 3 -> " + SoilCrossSection.PDescription));
        type(pane, SoilGlobalValues.LDescription, "600");
        press(pane, "Zapisz");

        assertEquals(bd("94.00"), profiles.get(0).getP());
        assertEquals(bd("94.00"), profiles.get(1).getP());
        assertEquals(bd("95.00"), profiles.get(2).getP());
        // The global L is saved at two decimals, as 600.00.
        assertEquals(bd("600.00"), fx(() -> soil.getGlobal().getL()));
    }
}
