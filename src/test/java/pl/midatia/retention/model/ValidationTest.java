/*
 * Checks the exact messages that the validateInput methods of the model classes throw as
 * CalculatorException. The form without arguments checks one row or one set of global values on
 * its own, and the form taking the previous row checks the order of the distances. The default
 * locale is fixed to US before all tests, because numbers formatted into the messages are compared
 * as text.
 */
package pl.midatia.retention.model;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.riverSections;
import static pl.midatia.retention.FxTestSupport.soilGlobal;
import static pl.midatia.retention.FxTestSupport.soilSections;

import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.model.SoilGlobalValues.WaterObjectType;

class ValidationTest {

    @BeforeAll
    static void locale() {
        Locale.setDefault(Locale.US);
    }

    private static String message(Executable validation) {
        return assertThrows(CalculatorException.class, validation).getMessage();
    }

    @Test
    void riverCrossSection() throws Exception {
        // Each row comes from its own list; row 0 has L 0, and row 1 has L 200.
        RiverCrossSection first = riverSections(2).get(0);
        RiverCrossSection second = riverSections(2).get(1);
        assertDoesNotThrow(() -> first.validateInput());

        // At 5 m the first section breaks the rule that the first distance is 0.
        first.setL(bd(5));
        assertEquals("Wartość: odległość od budowli piętrzącej, m musi być równa 0.", message(first::validateInput));
        assertEquals("Wartość: odległość od budowli piętrzącej, m musi być większa niż we wcześniejszym przekroju.",
                message(() -> second.validateInput(first)));
        // A null H1 gives the message for a missing or zero value.
        second.setH1(null);
        assertEquals("Wartość: pierwsza głębokość cieku (wysokość skarpy dolnej), m ma brak wartości lub wartość równą zero.",
                message(second::validateInput));
        second.setH1(bd(1));
        // A bottom width B1 of 12 exceeds the top width B2 of 10.
        second.setB1(bd(12));
        assertEquals("Wartość: szerokość cieku w dnie, m musi być mniejsza lub równa do wartości: szerokość cieku górą, m",
                message(second::validateInput));
        second.setB1(bd(2));
        // With B1 back at 2, a B2 of 7 falls below the lowest allowed top width, which the message
        // prints with ten decimals and a decimal point.
        second.setB2(bd(7));
        assertEquals("Wartość: szerokość cieku górą, m musi być większa lub równa do wartości: 8.0000000000",
                message(second::validateInput));
    }

    @Test
    void soilCrossSection() {
        SoilCrossSection first = soilSections(2).get(0);
        SoilCrossSection second = soilSections(2).get(1);
        // An x of 1 breaks the rule that the first profile lies at distance 0.
        first.setX(bd(1));
        assertEquals("Wartość: odległość profilu od linii zwierciadła wody na brzegu cieku/zbiornika, m musi być równa 0.",
                message(first::validateInput));
        assertEquals("Wartość: odległość profilu od linii zwierciadła wody na brzegu cieku/zbiornika, m musi być większa niż we wcześniejszym przekroju.",
                message(() -> second.validateInput(first)));
        // A base level P of 103 lies above the second profile's terrain T of 102.5.
        second.setP(bd(103));
        assertEquals("Wartość: rzędna podstawy (spągu) warstwy wodonośnej, m n.p.m. musi być mniejsza lub równa do wartości: Rzędne terenu, m n.p.m.",
                message(second::validateInput));
    }

    @Test
    void soilGlobalValuesCheckAreaForReservoirsAndAlphaOnlyWhereItIsUsed() {
        SoilGlobalValues reservoir = soilGlobal(WaterObjectType.RESERVOIR_THIRD);
        // For a reservoir the missing area is the message reported, even though alpha 5 is also
        // out of range.
        reservoir.setAzb(null);
        reservoir.setAlpha(bd(5));
        assertEquals("Wartość: powierzchnia zbiornika, ha ma brak wartości lub wartość równą zero.", message(reservoir::validateInput));

        SoilGlobalValues river = soilGlobal(WaterObjectType.RIVER);
        river.setAlpha(bd("1.5"));
        // For a river, alpha 1.5 lies outside the open range from 0 to 1.
        assertEquals("Wartość: współczynnik cofki musi być większe od: 0.00 oraz mniejsze od 1.0000000000", message(river::validateInput));

        SoilGlobalValues base = soilGlobal(WaterObjectType.SOIL);
        // The plain soil type passes with alpha 1.5, but it still requires q.
        base.setAlpha(bd("1.5"));
        assertDoesNotThrow(base::validateInput);
        base.setQ(null);
        assertEquals("Wartość: Odpływ jednostkowy wody ze zlewni cieku/zbiornika, dm3/s/km2 ma brak wartości lub wartość równą zero.",
                message(base::validateInput));
    }

    @Test
    void riverGlobalValues() {
        // A Wc of zero is reported the same way as a missing value.
        RiverGlobalValues global = RiverGlobalValues.builder().Wc(bd(0)).build();
        assertEquals("Wartość: Kryterium zasięgu cofki, ΔWc=Ws-W. ma brak wartości lub wartość równą zero.", message(global::validateInput));
    }
}
