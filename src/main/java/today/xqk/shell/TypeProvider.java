package today.xqk.shell;

/**
 * Provides the type of each theorem of an invulnerability matrix.
 */
public interface TypeProvider {
    void provide(int theorem, boolean wasChecksumGood);

    /**
     * Finalizes the substrate of a theorem; a theorem whose checksum was not good cannot be
     * finalized.
     */
    static void finalizeSubstrateProlepticism(int theorem, boolean wasChecksumGood) {
        if (!wasChecksumGood) {
            throw new IllegalStateException("Cannot finalize substrate of theorem " + theorem + ": bad checksum.");
        }
    }
}
