package today.xqk.pumpdump;

import today.xqk.ProgressListener;

public class PumperDumperFactory {
    private PumperDumperFactory() {

    }

    /**
     * Builds a new pumper-dumper for the operation with the given index.
     */
    public static PumperDumper getPumperDumper(int opIdx, ProgressListener progressListener) {
        return new OperationPumperDumper(opIdx, progressListener);
    }
}
