/*
 * Checks SoilCalculator on the six FxTestSupport profiles. Trailing empty rows change no result,
 * point retention grows smoothly through the depth zp, and a range reaching the border at the last
 * profile is flagged. Three errors are also checked: a last profile past the catchment border, a
 * second profile too close to the water, and a backwater past the last profile. The modules are
 * opened once before all tests, with a null model.
 */
package pl.midatia.retention.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.soilGlobal;
import static pl.midatia.retention.FxTestSupport.soilSections;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.midatia.retention.FxTestSupport;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.model.SoilGlobalValues.WaterObjectType;

class SoilCalculatorTest {

    @BeforeAll
    static void openModules() throws Exception {
        FxTestSupport.openModules(null);
    }

    private static SoilRetentionResult calculate(List<SoilCrossSection> sections, SoilGlobalValues global) throws CalculatorException {
        return SoilCalculator.calculate(sections, global, (done, total) -> { });
    }

    private static String error(List<SoilCrossSection> sections, SoilGlobalValues global) {
        return assertThrows(CalculatorException.class, () -> calculate(sections, global)).getMessage();
    }

    @Test
    void profilesFilledUpToTheLastRowGiveTheSameResultAsWithEmptyRowsAfterThem() throws Exception {
        SoilRetentionResult withEmptyRows = calculate(soilSections(10), soilGlobal(WaterObjectType.RESERVOIR_SECOND));
        SoilRetentionResult allRowsFilled = calculate(soilSections(6), soilGlobal(WaterObjectType.RESERVOIR_SECOND));

        // The range of 10 rows must equal that of 6 rows, and so must both retention figures.
        assertEquals(349, withEmptyRows.getCofkaRange());
        assertEquals(withEmptyRows.getCofkaRange(), allRowsFilled.getCofkaRange());
        assertEquals(withEmptyRows.getDeltaRjBigDecimal(), allRowsFilled.getDeltaRjBigDecimal());
        assertEquals(withEmptyRows.getDeltaRm3(), allRowsFilled.getDeltaRm3());
        assertEquals(7, allRowsFilled.getLastCrossSectionUsedForCalculation());
    }

    @Test
    void retentionGrowsFromZeroAtTheTerrainWithoutAStepAtZp() throws Exception {
        // Water 0.5 m below the terrain is still within zp, which gives 1000 · 0.3 / 1.5 · 0.25 /
        // 2 = 25.
        SoilCrossSection profile = SoilCrossSection.builder()
                .T(bd(102)).nMax(bd("0.3")).zp(bd("1.5")).Ws(bd(102)).W(bd("101.5")).build();
        // 1000 · nMax / zp · 0.5² / 2
        assertEquals(0, bd(25).compareTo(profile.calculateRetentionInPoint()));
        // At 2 m below the terrain, past zp of 1.5, this gives 1000 · (0.3 · 1.5 / 2 + 0.3 · 0.5)
        // = 1000 · 0.375 = 375.
        profile.setW(bd(100));
        // 1000 · (nMax · zp / 2 + nMax · (2 - zp))
        assertEquals(0, bd(375).compareTo(profile.calculateRetentionInPoint()));
    }

    @Test
    void rangeAtTheLastProfileOnTheCatchmentBorderIsFlaggedWhateverTheScale() throws Exception {
        SoilGlobalValues global = soilGlobal(WaterObjectType.SOIL);
        // L is written with scale 2, "400.00", and equals the last x of 400 only in value, so the
        // flag must hold whatever the scale.
        global.setL(bd("400.00"));
        global.setWg(bd("0.1"));
        SoilRetentionResult result = calculate(soilSections(6), global);
        assertEquals(400, result.getCofkaRange());
        assertTrue(result.isCofkaReachedMaxAndLEqualsMaxX());
    }

    @Test
    void lastProfileMayNotPassTheCatchmentBorder() {
        SoilGlobalValues global = soilGlobal(WaterObjectType.SOIL);
        // The profiles reach x = 400, which lies beyond L = 300.
        global.setL(bd(300));
        assertEquals("Ostatni przekrój przekracza granicę zlewni.", error(soilSections(10), global));
    }

    @Test
    void givenSecondProfileMayNotLieBeforeTheSpecialProfile() {
        List<SoilCrossSection> sections = soilSections(10);
        // A second profile at 3 m is refused as too close, while the 20 m used in the other tests
        // passes.
        sections.get(1).setX(bd(3));
        assertEquals("Drugi przekrój jest za blisko cieku/zbiornika.", error(sections, soilGlobal(WaterObjectType.SOIL)));
    }

    @Test
    void backwaterPastTheLastProfileIsRefused() {
        // Only four profiles, reaching x = 100, so the backwater range lies beyond the last one.
        List<SoilCrossSection> sections = soilSections(4);
        assertTrue(error(sections, soilGlobal(WaterObjectType.SOIL)).startsWith("Zasięg spiętrzenia poza ostatnim profilem."));
    }
}
