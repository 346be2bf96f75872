/*
 * Checks the text-to-BigDecimal converters: a comma is read as the decimal point, surrounding
 * spaces are trimmed, blank text gives null and null prints as an empty string. With grouping
 * switched on, formatting then parsing 1234567.5 returns the same value at scale 2, 1234567.50.
 */
package pl.midatia.retention.view.bigdecimal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NumberParsingTest {

    @Test
    void aCommaIsReadAsTheDecimalSeparatorAndBlankTextAsNoValue() {
        assertEquals(new BigDecimal("101.25"), new DecimalFormatter(2).fromString("101,25"));
        assertNull(new DecimalFormatter(2).fromString(""));

        BigDecimalStringConverter converter = new BigDecimalStringConverter(3);
        assertEquals(new BigDecimal("0.075"), converter.fromString(" 0,075 "));
        assertNull(converter.fromString("   "));
        assertEquals("", converter.toString(null));

        BigDecimalStringConverter grouped = new BigDecimalStringConverter(2, true);
        assertEquals(new BigDecimal("1234567.50"), grouped.fromString(grouped.toString(new BigDecimal("1234567.5"))));
    }
}
