/*
 * Builds an enfolder from a Livermore matrix of 1024, three on-board bytes and 2048 pellets, and
 * checks that compress and decompress give the same length. It then checks that pump keeps that
 * length and leaves the zero flag slot after '/', and that unpump keeps a buffer's length.
 */
package today.xqk.shell;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

import today.xqk.ProgressListener;
import today.xqk.extrospection.ArchiveExtrospector;
import today.xqk.pumpdump.PumperDumper;
import today.xqk.pumpdump.PumperDumperFactory;
import today.xqk.shell.typeproviders.LivermoreTypeProvider;
import today.xqk.xqkui.listeners.UiProgressListener;

class HardshellOverlayInterjectorTest {
    @Test
    void enfolderKeepsItsLengthBothWaysAndPumpKeepsItWithTheFlagSlot() {
        // UiProgressListener is given a TextArea, so the JavaFX toolkit is started first; a second
        // startup throws IllegalStateException, which is ignored.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        ProgressListener listener = new UiProgressListener(null, null, new TextArea());
        InvulnerabilityMatrix iMat = new InvulnerabilityMatrix(new LivermoreTypeProvider(), 1024, true);
        byte[] oba = "oba".getBytes(US_ASCII);

        byte[] enf = HardshellOverlayInterjector.generateEnfolder(2048, oba, iMat, listener, new ArchiveExtrospector(listener, 500), true);
        // 1024 matrix bytes + 3 on-board bytes + one byte for each of 2048 pellets = 3075.
        assertEquals(1024 + oba.length + 2048, enf.length);
        assertEquals(enf.length, HardshellOverlayInterjector.generateEnfolder(2048, oba, iMat, listener, new ArchiveExtrospector(listener, 500), false).length);

        PumperDumper pumperDumper = PumperDumperFactory.getPumperDumper(0, listener);
        String pumped = new String(pumperDumper.pump(enf), US_ASCII);
        // Pump writes the 12-character header, then one hex digit for each byte from index 12 to
        // 3074, which is 3063 digits, so the text is again 3075 characters.
        assertEquals(enf.length, pumped.length());
        int slash = pumped.indexOf('/');
        assertTrue(slash >= 0 && slash < 20);
        // The eight characters after the first '/' are the header's zero placeholder for the
        // option flags.
        assertEquals("00000000", pumped.substring(slash + 1, slash + 9));
        // Unpump hands back the same buffer, so a 28-byte input stays 28 bytes.
        assertEquals(28, pumperDumper.unpump(new byte[28]).length);
    }
}
