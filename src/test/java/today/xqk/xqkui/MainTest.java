/*
 * Runs end-to-end tests against a real Main window, opening a fresh window before each test and
 * closing it afterwards. Every UI read or write goes through onFx, which queues work with
 * Platform.runLater and blocks up to 15 seconds for the result; await polls a condition that way
 * every 50 ms. answer finds the showing DialogPane window, fires the button whose text matches a
 * ButtonType and returns the dialog's content text for the test to compare. Jobs run on files in a
 * temporary directory, driven by typed paths, the operation choice box and the action button.
 */
package today.xqk.xqkui;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives a real Main window, one test a job, answering the dialogs it opens.
 */
class MainTest {
    /**
     * JUnit gives each test a new temporary directory; the file count check in
     * actionRefusesMissingFileDirectoryAndNonArchive relies on it holding only f.txt.
     */
    @TempDir
    Path dir;
    Main main;
    Stage stage;

    @BeforeAll
    static void startToolkit() {
        // Platform.startup throws IllegalStateException when the toolkit is already running, as
        // when another test class started it first, so that case is ignored.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        // With implicit exit off, closing the last window after a test does not shut the toolkit
        // down, so later tests' runLater calls still run.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void openWindow() throws Exception {
        main = new Main();
        // A Stage must be built on the FX thread, so start runs there and the window comes back
        // through onFx for node lookups.
        stage = onFx(() -> {
            Stage window = new Stage();
            main.start(window);
            return window;
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        // Closing the window after each test keeps its dialogs out of the next test's window
        // search in answer.
        onFx(() -> {
            stage.close();
            return null;
        });
    }

    /**
     * A timeout throws TimeoutException, and an exception thrown by call comes back wrapped in
     * ExecutionException; either fails the test.
     */
    static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(15, TimeUnit.SECONDS);
    }

    /**
     * Each poll runs the condition on the FX thread and may itself wait up to 15 seconds in onFx;
     * the test fails with "timed out" once 15 seconds have passed.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!onFx(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Waits for a dialog, presses its button with the given type's text and returns the dialog's text.
     */
    static String answer(ButtonType buttonType) throws Exception {
        // A one-element array lets the lambda, which cannot assign a local variable, hand back the
        // window it found.
        Window[] dialog = new Window[1];
        await(() -> {
            for (Window window : Window.getWindows()) {
                // The first showing window whose scene root is a DialogPane is taken, so only one
                // dialog should be open when this is called.
                if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
                    dialog[0] = window;
                    return true;
                }
            }
            return false;
        });
        DialogPane pane = (DialogPane) dialog[0].getScene().getRoot();
        // Button types are matched by text, not identity, so a new ButtonType with the same label
        // finds the dialog's own; get throws if none matches.
        ButtonType shown = onFx(() -> pane.getButtonTypes().stream()
                .filter(type -> type.getText().equals(buttonType.getText())).findFirst().get());
        // The press is only queued; the next await waits until the dialog window is no longer
        // showing.
        Platform.runLater(((Button) pane.lookupButton(shown))::fire);
        await(() -> !dialog[0].isShowing());
        return pane.getContentText();
    }

    TextArea logArea() {
        return (TextArea) stage.getScene().lookup("#logWindow");
    }

    String log() throws Exception {
        return onFx(() -> logArea().getText());
    }

    /**
     * Setting the source box text drives the destination box and the action button's enabled
     * state, as typedSourceFillsDestinationAndEnablesAction shows.
     */
    void type(Object path) throws Exception {
        onFx(() -> {
            main.srcFileBox.setText(path.toString());
            return null;
        });
    }

    /**
     * Selects by index in the first .choice-box in the scene, using Constants.COMPRESS_IDX or
     * DECOMPRESS_IDX.
     */
    void choose(int operationIdx) throws Exception {
        onFx(() -> {
            ((ChoiceBox<?>) stage.getScene().lookup(".choice-box")).getSelectionModel().select(operationIdx);
            return null;
        });
    }

    /**
     * Queues the click without waiting for it; the dialogs the job opens are then handled through
     * answer.
     */
    void act() {
        Platform.runLater(main.actionButton::fire);
    }

    /**
     * Compresses file from the window with "Bilateral Pseudoawareness" unticked.
     */
    Path compress(Path file) throws Exception {
        // Unticks #bpaCheckbox before acting, expects the success dialog naming the file plus
        // ".xqk", and returns that archive path.
        type(file);
        onFx(() -> {
            ((CheckBox) stage.getScene().lookup("#bpaCheckbox")).setSelected(false);
            return null;
        });
        act();
        assertEquals("Source file compressed to " + file + ".xqk.", answer(ButtonType.OK));
        return Path.of(file + ".xqk");
    }

    String decompress(Path archive) throws Exception {
        // The operation is chosen before typing, because the destination is derived from the
        // source for the current operation.
        choose(Constants.DECOMPRESS_IDX);
        type(archive);
        act();
        assertTrue(answer(ButtonType.OK).startsWith("Source file decompressed to "));
        return log();
    }

    Path textFile() throws Exception {
        // Writes "hello xqk" to f.txt; tests compare restored files against this content.
        return Files.writeString(dir.resolve("f.txt"), "hello xqk");
    }

    @Test
    void startOpensTitledWindowWithCompressDisabled() throws Exception {
        // A fresh window starts on Compress with the action disabled, because the source box is
        // empty and the controller holds no source file.
        assertEquals("XQK 2.1.17", onFx(stage::getTitle));
        assertEquals("Compress", onFx(main.actionButton::getText));
        assertTrue(onFx(main.actionButton::isDisabled));
        assertEquals("", onFx(main.srcFileBox::getText));
        assertNull(main.controller.getSrcFile());
    }

    @Test
    void operationMenuRelabelsActionAndHidesOptions() throws Exception {
        choose(Constants.DECOMPRESS_IDX);
        assertEquals("Decompress", onFx(main.actionButton::getText));
        // The option checkboxes are hidden for decompress and shown again when switching back to
        // compress.
        assertFalse(onFx(main.optionsCheckboxes::isVisible));
        choose(Constants.COMPRESS_IDX);
        assertEquals("Compress", onFx(main.actionButton::getText));
        assertTrue(onFx(main.optionsCheckboxes::isVisible));
    }

    @Test
    void typedSourceFillsDestinationAndEnablesAction() throws Exception {
        Path file = textFile();
        Path archive = Files.writeString(dir.resolve("f.txt.xqk"), "x");
        type(file);
        // For compress, the destination is the source path plus ".xqk".
        assertEquals(archive.toString(), onFx(main.destFileBox::getText));
        assertFalse(onFx(main.actionButton::isDisabled));
        choose(Constants.DECOMPRESS_IDX);
        type(archive);
        // For decompress, stripping ".xqk" from the archive gives f.txt again.
        assertEquals(file.toString(), onFx(main.destFileBox::getText));
        type(file);
        // Under decompress, a source without ".xqk" leaves the destination empty.
        assertEquals("", onFx(main.destFileBox::getText));
        type("");
        assertTrue(onFx(main.actionButton::isDisabled));
    }

    @Test
    void compressWritesFlaggedHeaderThenTheFileUnchanged() throws Exception {
        Path file = textFile();
        byte[] archive = Files.readAllBytes(compress(file));
        String head = new String(archive, 0, 28, US_ASCII);
        // The eight characters after the first '/' in the 28-byte head hold the stored flags, here
        // 11000000 with BPA unticked.
        assertEquals("11000000", head.substring(head.indexOf('/') + 1, head.indexOf('/') + 9));

        String log = log();
        // "adding N bytes" in the log gives the enfolder length N; the bytes after it must equal
        // the source file byte for byte.
        Matcher enfolder = Pattern.compile("adding (\\d+) bytes").matcher(log);
        assertTrue(enfolder.find());
        int enfLen = Integer.parseInt(enfolder.group(1));
        assertArrayEquals(Files.readAllBytes(file), Arrays.copyOfRange(archive, enfLen, archive.length));
        // 2048 FatwarePellet pellets match the factory rule for the second flag off and three
        // initiators.
        assertTrue(log.contains("Generated 2048 compression pellets of type \"FatwarePellet\""));
        assertTrue(log.contains("PUMPed at "));
        assertTrue(log.trim().endsWith("Compress success: output file is " + file + ".xqk"));
        assertEquals(1.0, onFx(() -> ((ProgressBar) stage.getScene().lookup("#progressBar")).getProgress()));
    }

    @Test
    void decompressRestoresFileAndReportsStoredFlags() throws Exception {
        Path file = textFile();
        Path archive = compress(file);
        // Moving the source away lets decompress write a fresh f.txt while keeping the original
        // bytes for comparison.
        Path original = Files.move(file, dir.resolve("original.txt"));
        String log = decompress(archive);
        assertArrayEquals(Files.readAllBytes(original), Files.readAllBytes(file));
        assertTrue(log.contains("UNPUMPed at "));
        // SPJ is reported as enabled and BPA as not, matching the compress done with BPA unticked.
        assertTrue(log.contains("SPJ was enabled for this archive"));
        assertTrue(log.contains("Bilateral Pseudoawareness was not enabled"));
        assertTrue(log.contains("Decompress success: output file is " + file));
    }

    @Test
    void archiveWithoutReadableFlagsStillDecompressesWithWarning() throws Exception {
        Path file = textFile();
        Path archive = compress(file);
        byte[] bytes = Files.readAllBytes(archive);
        // Replaces the 28-byte head with 27 'a's and then '/', so the flag slot now falls after
        // the head; decompress must warn but still restore the text.
        System.arraycopy(("a".repeat(27) + "/").getBytes(US_ASCII), 0, bytes, 0, 28);
        Files.write(archive, bytes);
        Files.delete(file);
        assertTrue(decompress(archive).contains("WARN: Could not read CTD flags"));
        assertEquals("hello xqk", Files.readString(file));
    }

    /**
     * Types the path, acts, and expects an OK dialog whose text contains the message.
     */
    void assertRefused(Object path, String message) throws Exception {
        type(path);
        act();
        assertTrue(answer(ButtonType.OK).contains(message));
    }

    @Test
    void actionRefusesMissingFileDirectoryAndNonArchive() throws Exception {
        Path file = textFile();
        assertRefused(dir.resolve("missing.txt"), "missing.txt does not exist.");
        assertRefused(dir, "You have specified a directory");
        choose(Constants.DECOMPRESS_IDX);
        assertRefused(file, "is not an XQK archive");
        // Every refusal happens before any work starts: the log stays empty and the directory
        // still holds only f.txt.
        assertEquals("", log());
        assertEquals(1, dir.toFile().list().length);
    }

    @Test
    void overwriteCancelLeavesDestinationUntouched() throws Exception {
        Path file = textFile();
        Path archive = Files.writeString(dir.resolve("f.txt.xqk"), "old");
        type(file);
        act();
        // The prompt names only the file, not its path; pressing Cancel must log "Overwrite
        // aborted." and leave "old" in place.
        assertEquals("f.txt.xqk already exists; okay to overwrite?", answer(ButtonType.CANCEL));
        await(() -> logArea().getText().contains("Overwrite aborted."));
        assertEquals("old", Files.readString(archive));
    }

    @Test
    void lockedOptionsKeepTheirStateAndExplain() throws Exception {
        // Both checkboxes are locked: firing one opens a dialog whose text depends on its current
        // state, and the state is the same afterwards.
        for (String id : new String[] {"#spjCheckbox", "#smallerCheckbox"}) {
            CheckBox box = onFx(() -> (CheckBox) stage.getScene().lookup(id));
            boolean before = onFx(box::isSelected);
            Platform.runLater(box::fire);
            assertEquals("This option is " + (before ? "enabled and cannot be disabled" : "disabled and cannot be enabled")
                    + " in v2.1.17.", answer(ButtonType.OK));
            assertEquals(before, onFx(box::isSelected));
        }
    }

    @Test
    void truncatedArchiveFailsWithFatalError() throws Exception {
        // The archive holds only a 12-character head with flags 11100000 and nothing after it;
        // decompress must stop with the fatal dialog and log the missing substrate.
        Path archive = Files.writeString(dir.resolve("t.xqk"), "XQK/11100000");
        choose(Constants.DECOMPRESS_IDX);
        type(archive);
        act();
        assertEquals("Fatal error, cannot continue; see log for details.", answer(ButtonType.OK));
        assertTrue(log().contains("Missing or corrupted LOCKB substrate"));
    }

    @Test
    void openFolderLogsAndLeavesWindowAnswering() throws Exception {
        type(textFile());
        act();
        // A new ButtonType is enough here because answer matches buttons by their text.
        answer(new ButtonType("Open Folder"));
        await(() -> logArea().getText().contains("Opening " + dir + " folder..."));
        // Reuses the close test to check that the window still closes after Open Folder.
        closeButtonClosesWindow();
    }

    @Test
    void closeButtonClosesWindow() throws Exception {
        // The cancel button closes the window; the test waits until the stage is no longer
        // showing.
        Platform.runLater(main.cancelButton::fire);
        await(() -> !stage.isShowing());
    }
}
