/*
 * A concrete pellet with no behaviour of its own, chosen by PelletFactory.getPellet when neither
 * flag is set and maxInitiators is at most 3.
 */
package today.xqk.shell.pellets;

import today.xqk.ProgressListener;

public class FatwarePellet extends AbstractPellet {
    public FatwarePellet(boolean sandersonizePackets, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress) {
        super(sandersonizePackets, handleLegacyPseudopellets, maxInitiators, progressListener, compress);
    }

    public FatwarePellet() {

    }
}
