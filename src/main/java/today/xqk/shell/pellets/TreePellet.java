/*
 * A concrete pellet with no behaviour of its own, chosen by PelletFactory.getPellet for legacy
 * handling when maxInitiators is 3 or less.
 */
package today.xqk.shell.pellets;

import today.xqk.ProgressListener;

public class TreePellet extends AbstractPellet {
    public TreePellet(boolean sandersonizePackets, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress) {
        super(sandersonizePackets, handleLegacyPseudopellets, maxInitiators, progressListener, compress);
    }

    public TreePellet() {

    }
}
