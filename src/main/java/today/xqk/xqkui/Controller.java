/*
 * Holds the UI's current source file, destination file and selected operation, and pushes source
 * and operation changes back to Main. compressOrDecompressSrcFile finds widgets by id in the
 * primary stage's scene and derives the destination name. It asks the user through modal alerts
 * before compressing an .xqk file or overwriting, creates the destination, then starts a
 * CompressorDecompressorThread without waiting for it. Because it calls showAndWait, it must run
 * on the JavaFX application thread.
 */
package today.xqk.xqkui;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import today.xqk.ProgressListener;
import today.xqk.xqkui.listeners.UiProgressListener;
import today.xqk.xqkui.uiutils.AlertFactory;

public class Controller {
    protected Main application;
    private Stage primaryStage;
    protected Node root;
    protected File srcFile;
    protected File destFile;
    protected int operationIdx;

    public Controller(Main application, Stage primaryStage, Node root) {
        this.application = application;
        setPrimaryStage(primaryStage);
        this.root = root;
    }

    /**
     * With canAlter false only the field changes; with true, Main is also asked to show the file.
     */
    public void setSrcFile(File file, boolean canAlter) {
        srcFile = file;
        if (canAlter) {
            application.reflectSrcFile(file);
        }
    }

    public File getSrcFile() {
        return srcFile;
    }

    /**
     * Sends the current source file to Main again, so Main shows this value once more.
     */
    public void revertSrcFile() {
        setSrcFile(srcFile, true);
    }

    public void setOperationIdx(int idx) {
        this.operationIdx = idx;

        application.reflectOperationIdx(idx);
    }

    public int getOperationIdx() {
        return operationIdx;
    }

    public void compressSrcFile() {
        compressOrDecompressSrcFile(true);
    }

    public File getDestFile() {
        return destFile;
    }

    public void setDestFile(File destFile) {
        this.destFile = destFile;
    }

    public void decompressSrcFile() {
        compressOrDecompressSrcFile(false);
    }

    protected void compressOrDecompressSrcFile(boolean isCompressionOperation) {
        ProgressBar progressBar = (ProgressBar) getPrimaryStage().getScene().lookup("#progressBar");
        TextArea outputArea = (TextArea) getPrimaryStage().getScene().lookup("#logWindow");
        ProgressListener progressListener = new UiProgressListener(this, progressBar, outputArea);

        String path = srcFile.getAbsolutePath();

        // Once any step sets this flag, every later step is skipped. It marks a user refusal or a
        // file failure, not only a thrown exception.
        boolean wasAbortException = false;

        // This local variable shadows the field of the same name, so this method never updates the
        // field.
        File destFile;

        if (isCompressionOperation) {
            // The check is case-insensitive, so "a.XQK" also prompts.
            if (path.toLowerCase().endsWith(".xqk")) {
                progressListener.outPrintln("Confirming XQK ext okay...");

                Optional<ButtonType> bt =
                        AlertFactory.getAlert("You are about to compress  " + srcFile.getName() +
                            ", which appears to be an already-compressed XQK archive; okay to proceed?", Alert.AlertType.CONFIRMATION).
                                showAndWait();

                // Closing the dialog without pressing a button gives an empty Optional, which
                // counts as a refusal.
                if (bt.isPresent() && bt.get().equals(ButtonType.OK)) {
                    // do nothing; default value
                    progressListener.outPrintln("Compress XQK extension OK...");
                } else {
                    progressListener.outPrintln("Compression aborted.");
                    wasAbortException = true;
                }
            }

            // Appends the extension to the full name, so /tmp/a.txt becomes /tmp/a.txt.xqk.
            destFile = new File(path + ".xqk");
        }
        else
        {
            // Drops the last dot and everything after it, so /tmp/a.txt.xqk becomes /tmp/a.txt. A
            // dot in a directory name also matches (/my.dir/file gives /my), and a path with no
            // dot makes substring throw StringIndexOutOfBoundsException.
            destFile = new File(path.substring(0, path.lastIndexOf(".")));
        }

        if (!wasAbortException && destFile.exists()) {
            progressListener.outPrintln("Confirming overwrite of " + destFile.getAbsolutePath() + "...");

            Optional<ButtonType> bt =
                AlertFactory.getAlert(destFile.getName() + " already exists; okay to overwrite?", Alert.AlertType.CONFIRMATION).
                    showAndWait();

            if (bt.isPresent() && bt.get().equals(ButtonType.OK)) {
                // do nothing; default okay
                progressListener.outPrintln("Overwrite OK...");
            } else {
                progressListener.outPrintln("Overwrite aborted.");
                wasAbortException = true;
            }
        }

        if (!wasAbortException) {
            try {
                // createNewFile returns false rather than throwing when the file exists, so a
                // confirmed overwrite still reaches the canWrite check.
                destFile.createNewFile();
                if (!destFile.canWrite()) {
                    throw new IOException("Couldn't write to destination file.");
                }
            } catch (IOException ioex) {
                AlertFactory.getAlert("Could not create and/or write to destination file " + destFile.getName(), Alert.AlertType.ERROR).
                        showAndWait();
                wasAbortException = true;
            }
        }

        if (!wasAbortException) {
            // show progress and log windows
            VBox progressBox = (VBox) getPrimaryStage().getScene().lookup("#progressBarLabelAndBar");
            progressBox.setVisible(true);
            VBox logBox = (VBox) getPrimaryStage().getScene().lookup("#logWindowLabelAndBar");
            logBox.setVisible(true);

            // The map stays empty for decompression. For compression its keys carry the three
            // checkbox states, with bsEnabled taken from #bpaCheckbox.
            Map<String, Boolean> compressionOptions = new HashMap<>();

            if (isCompressionOperation) {
                compressionOptions.put("inliningEnabled",
                        (((CheckBox) getPrimaryStage().getScene().lookup("#inlinePumpsCheckbox")).isSelected()));
                compressionOptions.put("bsEnabled",
                        (((CheckBox) getPrimaryStage().getScene().lookup("#bpaCheckbox")).isSelected()));
                compressionOptions.put("spjEnabled",
                        (((CheckBox) getPrimaryStage().getScene().lookup("#spjCheckbox")).isSelected()));
            }
            // The listener learns the destination before the worker starts, so any callback from
            // that thread comes after it.
            progressListener.notifyDestFile(destFile);

            Thread compressorDecompressorThread = new CompressorDecompressorThread(isCompressionOperation, progressListener,
                    srcFile, destFile, "", Constants.EOL,
                    Constants.PERCENT_FORMAT, Constants.NUMBER_FORMAT, compressionOptions);

            // start returns immediately, and results and failures reach the UI only through
            // progressListener.
            compressorDecompressorThread.start();
        }
    }

    public Stage getPrimaryStage() {
        return primaryStage;
    }

    public void setPrimaryStage(Stage primaryStage) {
        this.primaryStage = primaryStage;
    }

    public Main getApplication() {
        return application;
    }

    public void setApplication(Main application) {
        this.application = application;
    }

    public Node getRoot() {
        return root;
    }

    public void setRoot(Node root) {
        this.root = root;
    }

    /**
     * Unlike setSrcFile(File, boolean), this does not notify Main.
     */
    public void setSrcFile(File srcFile) {
        this.srcFile = srcFile;
    }
}
