/*
 * A PseudoPellet subtype that adds nothing. PelletFactory.getPellet returns it whenever
 * sandersonizePackets is true, whatever the other flags, and it passes any PseudoPellet type
 * check.
 */
package today.xqk.shell.pellets;

import today.xqk.ProgressListener;

public class SandersonPseudoPellet extends PseudoPellet {
    public SandersonPseudoPellet() {

    }

    public SandersonPseudoPellet(boolean sandersonizePackets, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress) {
        super(sandersonizePackets, handleLegacyPseudopellets, maxInitiators, progressListener, compress);
    }
}
