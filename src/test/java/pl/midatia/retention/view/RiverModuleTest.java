/*
 * Drives the river-channel module through its view to check calculation, input validation,
 * interpolated sections, graphic editing and the hand-off of river levels to the soil reservoir
 * module. Each test starts from the same sample model, opened fresh by openModules, so no state
 * carries between tests. Results are checked in two ways: the dialog text, whose rows read
 * label|unit|value, and the view's own cross-section list, chart and last result. Tests that need
 * calculated values press "Wylicz" first and close its dialog before switching modules.
 */
package pl.midatia.retention.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.clickLater;
import static pl.midatia.retention.FxTestSupport.closeDialog;
import static pl.midatia.retention.FxTestSupport.commit;
import static pl.midatia.retention.FxTestSupport.dialog;
import static pl.midatia.retention.FxTestSupport.editGraphically;
import static pl.midatia.retention.FxTestSupport.find;
import static pl.midatia.retention.FxTestSupport.fx;
import static pl.midatia.retention.FxTestSupport.menuItem;
import static pl.midatia.retention.FxTestSupport.press;
import static pl.midatia.retention.FxTestSupport.show;
import static pl.midatia.retention.FxTestSupport.table;
import static pl.midatia.retention.FxTestSupport.type;
import static pl.midatia.retention.FxTestSupport.typeKeys;

import java.util.List;

import javafx.scene.chart.LineChart;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.midatia.retention.FxTestSupport;
import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverGlobalValues;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.view.river.RiverRetentionView;
import pl.midatia.retention.view.soil.SoilRetentionView;

class RiverModuleTest {
    private RiverRetentionView river;

    @BeforeEach
    void openModules() throws Exception {
        // Replaces the field before every test, so each test's edits to the sample rows start from
        // the same data.
        river = FxTestSupport.openModules(FxTestSupport.sampleModel());
    }

    @Test
    void calculationFillsTheSectionsShowsTheResultAndDrawsTheChart() throws Exception {
        clickLater(river, "Wylicz");
        String result = closeDialog();

        // The expected figures are rounded text from the dialog: levels to two decimals, backwater
        // range and retention gain to whole units.
        assertTrue(result.contains("Rzędna piętrzenia wody w cieku|m n.p.m.|101.50"), result);
        assertTrue(result.contains("Rzędna zw. wody w cieku bez piętrzenia|m n.p.m.|100.93"), result);
        assertTrue(result.contains("Zasięg cofki na cieku|m|976"), result);
        assertTrue(result.contains("Przyrost retencji korytowej|m³|1119"), result);
        List<RiverCrossSection> sections = river.getCrossSections();
        // Only the first eight sample sections receive W, Ws and V, and row 8 stays empty, so the
        // calculation covers just those eight rows.
        for (int i = 0; i < 8; i++) {
            assertNotNull(sections.get(i).getW());
            assertNotNull(sections.get(i).getWs());
            assertNotNull(sections.get(i).getV());
        }
        assertNull(sections.get(8).getW());
        LineChart<?, ?> chart = find(river, LineChart.class).get(0);
        // One chart point per calculated section, matching the eight rows checked above.
        assertEquals(8, fx(() -> chart.getData().get(0).getData().size()));
        assertTrue(fx(chart::getTitle).contains("1119"));
    }

    @Test
    void badInputShowsTheCalculatorMessage() throws Exception {
        // A W of 99 on the first row fails the W > D rule, so the calculator's message appears
        // instead of a result.
        commit(table(river), 0, "W", bd(99));
        clickLater(river, "Wylicz");
        assertEquals("Wpisz właściwą rzędną W (W > D) lub pozostaw puste miejsce.", closeDialog());

        // The "-" keystroke leaves Wc empty or zero, and the calculator reports that message with
        // the field's description.
        typeKeys(river, RiverGlobalValues.WcDescription, "-");
        clickLater(river, "Wylicz");
        assertEquals("Wartość: " + RiverGlobalValues.WcDescription + " ma brak wartości lub wartość równą zero.", closeDialog());
    }

    @Test
    void interpolatedSectionsAreAddedAndRemovedInBothKindsOfModule() throws Exception {
        fx(() -> {
            menuItem(river, "Dodaj automatycznie wyliczone przekroje").fire();
            return null;
        });
        List<RiverCrossSection> sections = river.getCrossSections();
        // 16 sample rows plus 7 inserted rows in each of the 7 gaps between the 8 given sections
        // gives 65.
        assertEquals(16 + 7 * 7, sections.size());
        assertFalse(sections.get(1).isGivenOrCalculated());
        // compareTo is used because BigDecimal.equals would also compare scale; the first inserted
        // row sits 25 along the first gap.
        assertEquals(0, bd(25).compareTo(sections.get(1).getL()));
        // Index 8 is the second given section, after the 7 rows inserted behind index 0.
        assertTrue(sections.get(8).isGivenOrCalculated());
        fx(() -> {
            menuItem(river, "Usuń automatycznie wyliczone przekroje").fire();
            return null;
        });
        assertEquals(16, sections.size());

        SoilRetentionView soil = show("Przełącz na glebowo-gruntowa");
        fx(() -> {
            menuItem(soil, "Dodaj automatycznie wyliczone przekroje").fire();
            return null;
        });
        List<SoilCrossSection> profiles = soil.getCrossSections();
        // 10 profiles plus 7 inserted in each of 5 gaps gives 45.
        assertEquals(10 + 5 * 7, profiles.size());
        assertEquals(0, bd("2.5").compareTo(profiles.get(1).getX()));
        fx(() -> {
            menuItem(soil, "Usuń automatycznie wyliczone przekroje").fire();
            return null;
        });
        // The same list object is checked after removal, so the view edits it in place.
        assertEquals(10, profiles.size());
    }

    @Test
    void graphicEditSavesItsValuesAndCancelLeavesTheRow() throws Exception {
        List<RiverCrossSection> sections = river.getCrossSections();
        // Clearing row 1's Q lets the test see whether the saved Q is carried forward into an
        // empty row.
        sections.get(1).setQ(null);

        editGraphically(river, 0);
        DialogPane pane = dialog();
        type(pane, RiverCrossSection.DDescription, "99.5");
        type(pane, RiverCrossSection.QDescription, "2.5");
        press(pane, "Zapisz");
        // Scale is part of the check: D is kept at two decimals and Q at three.
        assertEquals(bd("99.50"), sections.get(0).getD());
        assertEquals(bd("2.500"), sections.get(0).getQ());
        assertEquals(bd("2.500"), sections.get(1).getQ());
        // Row 2 already held its own Q, so the carried value stops there.
        assertEquals(bd(2), sections.get(2).getQ());

        editGraphically(river, 0);
        pane = dialog();
        type(pane, RiverCrossSection.DDescription, "50");
        // Cancelling discards the typed 50, leaving D as saved before.
        press(pane, "Anuluj");
        assertEquals(bd("99.50"), sections.get(0).getD());
    }

    @Test
    void reservoirModuleTakesTheRiverLevelsIntoItsEmptyFirstRow() throws Exception {
        clickLater(river, "Wylicz");
        closeDialog();
        SoilRetentionView reservoir = show("Przełącz na glebowo-gruntową zbiornikową");
        SoilCrossSection first = reservoir.getCrossSections().get(0);
        // The reservoir module takes the river's unpressed level into its first row at one
        // decimal, so 100.93 shows as 100.9.
        assertEquals(bd("100.9"), first.getW());

        // Emptying W and Ws makes the first row eligible to be filled again when the module is
        // shown next.
        first.setW(null);
        first.setWs(null);
        show("Przełącz na korytową");
        show("Przełącz na glebowo-gruntową zbiornikową");
        // After the switch back, W matches the river result and Ws holds the river's damming level
        // 101.50 as 101.5.
        assertEquals(river.getLastResult().getW(), first.getW());
        assertEquals(bd("101.5"), first.getWs());
    }
}
