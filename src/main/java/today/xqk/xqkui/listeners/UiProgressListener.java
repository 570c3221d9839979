package today.xqk.xqkui.listeners;

import java.awt.Desktop;
import java.io.File;
import java.util.Date;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

import today.xqk.ProgressListener;
import today.xqk.xqkui.Constants;
import today.xqk.xqkui.Controller;
import today.xqk.xqkui.uiutils.AlertFactory;

/**
 * Used by the UI to update its log window and progress bar as the core XQK code is running either a pump or unpump
 * operation.
 */
public class UiProgressListener implements ProgressListener {

    protected ProgressBar progressBar;
    protected TextArea logWindow;
    protected Controller controller;
    /**
     * Stored as doubles so that bytesWritten / expectedTotalBytes is a fractional ratio rather
     * than integer division.
     */
    protected double expectedTotalBytes;
    protected double bytesWritten;

    public UiProgressListener(Controller controller, ProgressBar progressBar, TextArea logWindow) {
        this.controller = controller;
        this.progressBar = progressBar;
        this.logWindow = logWindow;
    }

    /**
     * Outputs a log message.
     */
    @Override
    public void outPrint(Object msg) {
        // msg must not be null, since toString() is called on it directly.
        log(msg.toString());
    }

    /**
     * Outputs a log message with a new line appended.
     */
    @Override
    public void outPrintln(Object msg) {
        log(msg.toString() + Constants.EOL);
    }

    /**
     * Outputs an error message.
     */
    @Override
    public void errPrintln(Object msg) {
        log(msg.toString() + Constants.EOL);
    }

    /**
     * Update the UI to log window to include the given string.
     */
    protected void log(final String str) {
        // Callers may run on a worker thread, and JavaFX controls may only be changed on the FX
        // thread. runLater runs tasks in the order queued, so log lines appear in call order.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                logWindow.appendText(str);

                // Make sure we are always scrolled to the bottom when we add a new message
                logWindow.setScrollTop(99999D);
            }
        });


        // Re-scroll to the bottom after appending the text. Otherwise, the text area is scrolled to the bottom but
        // you still can't see the new line (but a scroll action up and down will reveal it)! Have to schedule it in a
        // separate message for it to work.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                logWindow.setScrollTop(99999D);
            }
        });
    }

    @Override
    public void notifyExpectedTotalBytes(long expectedTotalBytes) {
        this.expectedTotalBytes = expectedTotalBytes;
    }

    @Override
    public void notifyBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    @Override
    public void progressTick() {
        doProgressTick();
    }

    @Override
    public void notifyStartOperation(boolean isPumping) {
        // Both counters are cleared so a total left over from the previous operation cannot
        // produce a stale ratio before the new total arrives.
        this.expectedTotalBytes = 0;
        this.bytesWritten = 0;

        // Reset progress bar
        setProgressBar(0D);
    }

    protected void doProgressTick() {
        double progress;

        // Indeterminate (-1) while the total size is unknown
        if (expectedTotalBytes <= 0) {
            progress = -1;
        }
        else {
            // For example, 512 of 2048 bytes gives 0.25. The ratio is not clamped, so a written
            // count above the total gives a value over 1.
            progress = bytesWritten / expectedTotalBytes;
        }

        setProgressBar(progress);
    }

    private void setProgressBar(final double progress) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void notifyDestFile(File destFile) {
        controller.setDestFile(destFile);
    }

    @Override
    public void signalFatalException(Exception ex) {
        // This line and the trace lines are queued on the FX thread before the alert below, so the
        // log already holds them when the dialog appears.
        log("ERR: Fatal exception: " + ex + Constants.EOL);

        StackTraceElement[] traceElements = ex.getStackTrace();

        // This guard means a missing trace simply logs no trace lines.
        if (traceElements == null) {
            traceElements = new StackTraceElement[0];
        }

        // Add the stack trace to the log window as well
        for (StackTraceElement stackElement : traceElements) {
            log("\t" + stackElement.toString() + Constants.EOL);
        }

        // Also display an alert so they know to check the log window
        showErrorLater("Fatal error, cannot continue; see log for details.");
    }

    /**
     * Shows an error alert on the FX thread, from whatever thread calls this.
     */
    private void showErrorLater(final String text) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                AlertFactory.getAlert(text, Alert.AlertType.ERROR).showAndWait();
            }
        });
    }

    @Override
    public void notifyOperationComplete(File destFile) {

        // Show 100% done
        setProgressBar(1D);

        // Asked here, off the FX thread, as java.awt.Desktop must never be called on it
        final boolean desktopSupported = Desktop.isDesktopSupported();

        // And pop up a notification letting them know we're done; also offer to show them the file (only if they
        // uncompressed it) or the folder containing the file
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Operation index 0 is treated as pumping (compressing); any other index means
                // unpumping.
                boolean pumping = controller.getOperationIdx() == Constants.COMPRESS_IDX;
                Alert alert =
                    AlertFactory.getAlert("Source file " + (pumping ? "compressed" : "decompressed") + " to " +
                                          destFile.getAbsolutePath() + '.',
                                          Alert.AlertType.INFORMATION);

                // The result is compared against these exact instances, so they are created once
                // per dialog and reused below.
                ButtonType openFolder = new ButtonType("Open Folder", ButtonBar.ButtonData.LEFT);
                ButtonType openFile = new ButtonType("Open File", ButtonBar.ButtonData.LEFT);

                // The extra buttons are offered only when java.awt.Desktop can open files on this
                // platform.
                if (desktopSupported) {
                    alert.getButtonTypes().add(openFolder);

                    // We don't want them to open a compressed file -- looks bad if some media player complains about
                    // corrupt data and tries to play static!
                    if (!pumping) {
                        alert.getButtonTypes().add(openFile);
                    }
                }

                Optional<ButtonType> result = alert.showAndWait();

                // Set the log window to bottom
                logWindow.setScrollTop(99999D);

                // Disable progress bar since we're done now
                VBox progressBarBox = (VBox)controller.getPrimaryStage().getScene().lookup("#progressBarLabelAndBar");
                progressBarBox.setVisible(false);

                if (result.isPresent() && desktopSupported) {
                    final ButtonType buttonType = result.get();

                    // java.awt.Desktop takes the GTK lock that the FX thread holds while it runs this task, so the
                    // path is opened from a thread of its own; errors are shown back on the FX thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Desktop desktop = Desktop.getDesktop();

                            if (buttonType.equals(openFolder)) {
                                try {
                                    outPrintln("Opening " + destFile.getParentFile() + " folder...");
                                    desktop.open(destFile.getParentFile());
                                }
                                catch (Exception e) {
                                    showErrorLater("Could not open folder " + destFile.getParentFile());
                                    errPrintln("Exception opening folder " + destFile.getParentFile() + ": " + e);
                                }
                            }
                            else if (buttonType.equals(openFile)) {
                                try {
                                    outPrintln("Opening uncompressed file " + destFile + "...");
                                    desktop.open(destFile);
                                }
                                catch (Exception e) {
                                    showErrorLater("Could not open uncompressed file " + destFile + ": " + e);
                                    errPrintln("Exception opening file " + destFile + ": " + e);
                                }
                            }
                        }
                    }).start();
                }
            }
        });

        // Set the log window to bottom -- firing it off twice to be extra sure the UI updates (on the second call) and
        // that we aren't actually scrolled to the bottom but the UI is out of sync (has a hard time scrolling to the
        // actual bottom otherwise! very annoying)
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                logWindow.setScrollTop(99999D);
            }
        });

    }

    @Override
    public void registerExtrospectorLook() {

    }

    @Override
    public void registerPellet(long sessionBathBytes) {

    }

    @Override
    public void registerPumpDump(boolean pumped, int compression) {
        // The empty line separates runs from each other in the log.
        outPrintln("");
        outPrintln((pumped ? "PUMP" : "UNPUMP") + "ed at " + new Date());
    }

}
