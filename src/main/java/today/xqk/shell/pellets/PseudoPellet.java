/*
 * A concrete pellet with no behaviour of its own, chosen by PelletFactory.getPellet for legacy
 * handling with maxInitiators above 3; it is also the parent of SandersonPseudoPellet.
 */
package today.xqk.shell.pellets;

import today.xqk.ProgressListener;

public class PseudoPellet extends AbstractPellet {
    public PseudoPellet(boolean sandersonizePackets, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress) {
        super(sandersonizePackets, handleLegacyPseudopellets, maxInitiators, progressListener, compress);
    }

    public PseudoPellet() {

    }
}
