package today.xqk.pumpdump;

import java.nio.charset.StandardCharsets;

import today.xqk.ProgressListener;

/**
 * Pumper-dumper of one operation; it reports each PUMP and UNPUMP to its listener.
 */
public class OperationPumperDumper implements PumperDumper {
    /**
     * Head of the pumped text. The eight zeros after the '/' are the placeholder for the option
     * flags.
     */
    public static final String HEADER = "XQK/00000000";

    protected int opIdx;
    protected ProgressListener progressListener;

    public OperationPumperDumper(int opIdx, ProgressListener progressListener) {
        this.opIdx = opIdx;
        this.progressListener = progressListener;
    }

    /**
     * Returns ASCII text as long as data: the header, then one hex digit, the low nibble, for each
     * byte after it.
     */
    @Override
    public byte[] pump(byte[] data) {
        StringBuilder text = new StringBuilder(HEADER);

        for (int idx = text.length(); idx < data.length; idx++) {
            text.append(Character.forDigit(data[idx] & 0xF, 16));
        }

        progressListener.registerPumpDump(true, opIdx);
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Returns the buffer as it is; its contents are read from the archive afterwards.
     */
    @Override
    public byte[] unpump(byte[] data) {
        progressListener.registerPumpDump(false, opIdx);
        return data;
    }
}
