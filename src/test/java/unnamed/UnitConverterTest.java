/*
 * Tests UnitConverter's static formatting and byte helpers directly, without starting the app.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UnitConverterTest {

    @Test
    public void formatDecimalTruncatesAndDropsTrailingZeros() {
        // Decimals are cut, not rounded: 1501.9 with 0 places gives 1501, and 2.5 is not padded to
        // 2.50.
        assertEquals("3.14", UnitConverter.formatDecimal(3.14159, 2));
        assertEquals("2.5", UnitConverter.formatDecimal(2.5, 2));
        assertEquals("1501", UnitConverter.formatDecimal(1501.9, 0));
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreAny() {
        // 3725 s is 1 h 2 min 5 s; below an hour the minutes keep two digits, so 125 s is "02:05".
        assertEquals("1:02:05", UnitConverter.formatDuration(3725));
        assertEquals("02:05", UnitConverter.formatDuration(125));
        assertEquals("10:00", UnitConverter.formatDuration(600));
    }

    @Test
    public void abbreviateCutsOnlyLongerNames() {
        assertEquals("Drop...", UnitConverter.abbreviate("Dropzone", 4));
        assertEquals("Drop", UnitConverter.abbreviate("Drop", 4));
    }

    @Test
    public void unsignedByteMapsNegativeBytesAbove127() {
        // Negative bytes map to value + 256: -1 gives 255 and -128 gives 128.
        assertEquals(255, UnitConverter.unsignedByte((byte) -1));
        assertEquals(128, UnitConverter.unsignedByte((byte) -128));
        assertEquals(127, UnitConverter.unsignedByte((byte) 127));
    }
}
