/*
 * Checks formatBytes with US grouping: exactly 1024 to the power i prints as "1" of unit i, and
 * one 2048th less prints as 1,023.5 of the unit before it.
 */
package today.xqk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static today.xqk.CompressorDecompressor.formatBytes;

import java.text.NumberFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class CompressorDecompressorTest {
    @Test
    void formatBytesChangesUnitAtEachPowerOf1024() {
        NumberFormat nFmt = NumberFormat.getNumberInstance(Locale.US);
        String[] units = {"bytes", "KB", "MB", "GB", "TB", "PB"};

        for (int idx = 1; idx < units.length; idx++) {
            double unit = Math.pow(1024, idx);
            assertEquals("1 " + units[idx], formatBytes(unit, nFmt));
            // For idx 1, unit is 1024 and 1024 - 0.5 = 1023.5, shown as "1,023.5 bytes".
            assertEquals("1,023.5 " + units[idx - 1], formatBytes(unit - unit / 2048, nFmt));
        }
        // PB is the last unit, so 1024 to the sixth power stays in PB as "1,024 PB".
        assertEquals("1,024 PB", formatBytes(Math.pow(1024, 6), nFmt));
    }
}
