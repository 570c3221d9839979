/*
 * Runs one compression or decompression on its own thread, so a caller such as Controller returns
 * at once. All inputs are fixed at construction and forwarded unchanged to
 * CompressorDecompressor.doOperation when the thread starts.
 */
package today.xqk.xqkui;

import java.io.File;
import java.text.NumberFormat;
import java.util.Map;

import today.xqk.CompressorDecompressor;
import today.xqk.ProgressListener;

public class CompressorDecompressorThread extends Thread {
    protected boolean compress;
    protected ProgressListener progressListener;
    protected File inFile;
    protected File outFile;
    protected String logPrefix;
    protected String lineBreak;
    protected NumberFormat percentFormat;
    protected NumberFormat numberFormat;
    Map<String, Boolean> compressionOptions;

    public CompressorDecompressorThread(boolean compress, ProgressListener progressListener, File inFile, File outFile, String logPrefix, String lineBreak, NumberFormat percentFormat, NumberFormat numberFormat, Map<String, Boolean> compressionOptions) {

        this.compress = compress;
        this.progressListener = progressListener;
        this.inFile = inFile;
        this.outFile = outFile;
        this.logPrefix = logPrefix;
        this.lineBreak = lineBreak;
        this.percentFormat = percentFormat;
        this.numberFormat = numberFormat;
        this.compressionOptions = compressionOptions;
    }

    @Override
    public void run() {
        try {
            // Any Exception is handed to the listener instead of ending the thread silently.
            // Errors are not caught and go to the thread's uncaught-exception handler.
            CompressorDecompressor.doOperation(compress, progressListener, inFile, outFile, logPrefix, lineBreak, percentFormat, numberFormat, compressionOptions);
        } catch (Exception ex) {
            progressListener.signalFatalException(ex);
        }
    }
}
