/*
 * Checks unit conversion and formatting in NumberFormatter and UnitConverter with worked values.
 */
package au.com.garvilor.android.weatherzonefreeapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberFormatterTest {

    @Test
    public void temperaturesConvertFromCelsius() {
        // 21.5 × 9 / 5 + 32 = 70.7, so unit 2, which unitFromPreference gives for f, is
        // Fahrenheit; the same unit on both sides returns the value unchanged, and null input
        // gives null.
        assertEquals(70.7, NumberFormatter.format(21.5, 1, 2), 1e-9);
        assertEquals(21.5, NumberFormatter.format(21.5, 1, 1), 1e-9);
        assertNull(NumberFormatter.format(null, 1, 2));
        // 21.6 converts to 70.88, shown rounded as 71 with the °F suffix.
        assertEquals("71°F", NumberFormatter.formatTemperature(21.6, 1, 2, true));
        assertEquals(Integer.valueOf(-4), NumberFormatter.convertTemperature(-20, 1, 2));
        // The reverse way, 70 °F is about 21.1 °C and comes back as 21.
        assertEquals(21, UnitConverter.convertTemperature(70, 2, 1));
        assertEquals(2, NumberFormatter.unitFromPreference("f"));
    }

    @Test
    public void rainAndWindConvertWithTheirSuffix() {
        assertEquals("0.4\"", NumberFormatter.formatValue(10.0, 6, 7, true));
        assertEquals("12.5mm", NumberFormatter.formatValue(12.5, 6, 6, true));
        // The last flag adds the unit suffix; without it only the number is returned.
        assertEquals("5kts", NumberFormatter.formatValue(10, 3, 5, true));
        assertEquals("6", NumberFormatter.formatValue(10, 3, 4, false));
    }
}
