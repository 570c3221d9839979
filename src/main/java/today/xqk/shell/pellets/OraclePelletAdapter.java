/*
 * A concrete pellet with no behaviour of its own, chosen by PelletFactory.getPellet when neither
 * flag is set and maxInitiators exceeds 3.
 */
package today.xqk.shell.pellets;

import today.xqk.ProgressListener;

public class OraclePelletAdapter extends AbstractPellet {
    public OraclePelletAdapter(boolean sandersonizePackets, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress) {
        super(sandersonizePackets, handleLegacyPseudopellets, maxInitiators, progressListener, compress);
    }

    public OraclePelletAdapter() {

    }
}
