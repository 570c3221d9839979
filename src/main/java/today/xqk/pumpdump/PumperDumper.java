package today.xqk.pumpdump;

/**
 * PUMPs an enfolder into the text written at the head of an archive, and UNPUMPs a buffer read back.
 */
public interface PumperDumper {
    byte[] pump(byte[] data);

    byte[] unpump(byte[] data);
}
