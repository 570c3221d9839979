/*
 * Declares the callbacks an operation reports through: printed and error messages, expected and
 * written byte counts, progress ticks, start, destination file, fatal exception and completion,
 * plus registrations of looks, pellets and PUMP/UNPUMP events.
 */
package today.xqk;

import java.io.File;

/**
 * Receives the messages and progress of a compress or decompress operation.
 */
public interface ProgressListener {
    void outPrint(Object msg);

    void outPrintln(Object msg);

    void errPrintln(Object msg);

    void notifyExpectedTotalBytes(long expectedTotalBytes);

    void notifyBytesWritten(long bytesWritten);

    void progressTick();

    void notifyStartOperation(boolean isPumping);

    void notifyDestFile(File destFile);

    void signalFatalException(Exception ex);

    void notifyOperationComplete(File destFile);

    void registerExtrospectorLook();

    void registerPellet(long sessionBathBytes);

    void registerPumpDump(boolean pumped, int compression);
}
