/*
 * Holds the settings every pellet carries: packet, legacy-handling, initiator-limit and
 * compression flags, a progress listener and a sequence id. The full constructor fills them and,
 * when compressing, registers the pellet's sequence id with the listener. The no-argument
 * constructor leaves Java defaults (false, 0, null) for the setters to fill later, which skips
 * that registration. assume and provoke are empty hooks that subclasses may override.
 */
package today.xqk.shell.pellets;

import today.xqk.ProgressListener;

public abstract class AbstractPellet {
    /**
     * This is an instance field that starts at 0 for each object, so the increment in the full
     * constructor always yields 1; setSeqId can overwrite it afterwards.
     */
    protected long seqId = 0;
    protected boolean sandersonizePackets;
    protected boolean handleLegacyPseudopellets;
    protected int maxInitiators;
    protected ProgressListener progressListener;
    protected boolean compress;

    public AbstractPellet(boolean sandersonizePackets, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress) {
        this.sandersonizePackets = sandersonizePackets;
        this.handleLegacyPseudopellets = handleLegacyPseudopellets;
        this.maxInitiators = maxInitiators;
        this.progressListener = progressListener;

        seqId++;

        // Registration reads the parameter rather than the field, because this.compress is
        // assigned only after this step; a null listener with compress true throws
        // NullPointerException here.
        if (compress) {
            this.progressListener.registerPellet(seqId);
        }

        this.compress = compress;
    }

    public AbstractPellet() {

    }

    public void assume(boolean isAlpha) {
        // do nothing
    }

    public void provoke() {
        // do nothing
    }

    public boolean isSandersonizePackets() {
        return sandersonizePackets;
    }

    public void setSandersonizePackets(boolean sandersonizePackets) {
        this.sandersonizePackets = sandersonizePackets;
    }

    public boolean isHandleLegacyPseudopellets() {
        return handleLegacyPseudopellets;
    }

    public void setHandleLegacyPseudopellets(boolean handleLegacyPseudopellets) {
        this.handleLegacyPseudopellets = handleLegacyPseudopellets;
    }

    public int getMaxInitiators() {
        return maxInitiators;
    }

    public void setMaxInitiators(int maxInitiators) {
        this.maxInitiators = maxInitiators;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }
}
