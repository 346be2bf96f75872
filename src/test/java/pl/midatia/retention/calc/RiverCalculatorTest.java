/*
 * Runs RiverCalculator on the FxTestSupport sections with a backwater criterion Wc of 0.05 and a
 * progress callback that does nothing. The tests cover the error for a flat first reach without J,
 * the flow velocity once the depth is above H2, and the refusal when the backwater reaches past
 * the filled sections.
 */
package pl.midatia.retention.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.riverSections;

import java.math.RoundingMode;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverGlobalValues;

class RiverCalculatorTest {
    private static final RiverGlobalValues GLOBAL = RiverGlobalValues.builder().Wc(bd("0.05")).build();

    private static RiverRetentionResult calculate(List<RiverCrossSection> sections) throws CalculatorException {
        return RiverCalculator.calculate(sections, GLOBAL, (done, total) -> { });
    }

    @Test
    void flatBedNeedsTheSlopeJOfTheFirstSection() throws Exception {
        List<RiverCrossSection> sections = riverSections(3);
        // Copying the first bed level to the second section makes the first reach flat, so the
        // slope has to be given as J.
        sections.get(1).setD(sections.get(0).getD());
        sections.get(2).setL(bd(2000));
        sections.get(2).setD(bd("100.2"));

        CalculatorException missingJ = assertThrows(CalculatorException.class, () -> calculate(sections));
        assertTrue(missingJ.getMessage().startsWith("Wpisz wartość spadku J zwierciadła wody w pierwszym przekroju."));

        sections.get(0).setJ(bd("0.001"));
        RiverRetentionResult result = calculate(sections);
        // The computed level W has to lie above the bed of the first section, and it is written
        // back into that section.
        assertTrue(result.getW().compareTo(sections.get(0).getD()) > 0);
        assertEquals(result.getW(), sections.get(0).getW());
    }

    @Test
    void waterAboveH2FlowsOverTheWholeTopWidthB2() {
        RiverCrossSection section = riverSections(1).get(0);
        // A(3) = (2·1 + 1·1²) + (4·1 + 2·1²) + (10·1 + 3·1²) = 22
        assertEquals(0, bd(2).divide(bd(22), 15, RoundingMode.HALF_UP).compareTo(section.calcV(bd(3))));
    }

    @Test
    void backwaterPastTheLastSectionIsRefused() {
        // With only three filled sections, the calculation stops with this message.
        CalculatorException e = assertThrows(CalculatorException.class, () -> calculate(riverSections(3)));
        assertTrue(e.getMessage().startsWith("Obliczenie zasięgu cofki i retencji korytowej nie możliwe."));
    }
}
