package today.xqk.shell;

import java.util.Arrays;
import java.util.List;

import today.xqk.ProgressListener;
import today.xqk.extrospection.Extrospector;
import today.xqk.shell.pellets.AbstractPellet;
import today.xqk.shell.pellets.PelletFactory;

/**
 * Generates the hard-shell overlay (enfolder) that heads every archive.
 */
public class HardshellOverlayInterjector {
    /** Every fifth pellet is an alpha pellet, with sandersonized packets. */
    public static final int ALPHA_PELLET_TICK_COUNT = 5;

    /** Initiators per pellet; with legacy handling off, 3 or less makes fatware pellets. */
    public static final int MAX_INITIATORS = 3;

    private HardshellOverlayInterjector() {

    }

    /**
     * Returns the invulnerability matrix, then the on-board algorithm bytes, then one byte for each
     * of pelletCt pellets (1 for an alpha pellet, else 0). The length is the same for compress and
     * decompress.
     */
    public static byte[] generateEnfolder(int pelletCt, byte[] oba, InvulnerabilityMatrix iMat, ProgressListener listener, Extrospector extrospector, boolean compress) {
        byte[] matrix = iMat.getMatrix();
        List<AbstractPellet> pellets = PelletFactory.getPellets(pelletCt, ALPHA_PELLET_TICK_COUNT, false, MAX_INITIATORS, listener, compress);

        byte[] enf = Arrays.copyOf(matrix, matrix.length + oba.length + pelletCt);
        System.arraycopy(oba, 0, enf, matrix.length, oba.length);

        for (int idx = 0; idx < pelletCt; idx++) {
            enf[matrix.length + oba.length + idx] = (byte) (pellets.get(idx).isSandersonizePackets() ? 1 : 0);
        }

        return enf;
    }
}
