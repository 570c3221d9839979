package today.xqk.xqkui;

import java.io.File;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import today.xqk.xqkui.eventhandlers.ActionButtonClickHandler;
import today.xqk.xqkui.eventhandlers.CancelButtonClickHandler;
import today.xqk.xqkui.eventhandlers.OperationMenuChangeHandler;
import today.xqk.xqkui.eventhandlers.SrcFileChangeHandler;
import today.xqk.xqkui.eventhandlers.SrcFileClickHandler;
import today.xqk.xqkui.uiutils.AlertFactory;

/**
 * JavaFX entry point that builds the single window. Fields hold the nodes that reflectSrcFile and
 * reflectOperationIdx update after start has run.
 */
public class Main extends Application {

	protected Controller controller;
	protected TextField srcFileBox;
	protected TextField destFileBox;
	
	VBox optionsCheckboxes;
	Label optionsLabel;
	Button cancelButton;
	Button actionButton;
	VBox logWindowLabelAndBar;
	VBox progressBarLabelAndBar;
	
	@Override
	public void start(Stage primaryStage) {
		
		// Stage
		
		primaryStage.setTitle("XQK " + Constants.VERSION);
		
		// Icon if available 
		
		try {
			// Any exception while loading the icon is swallowed, so a missing image never stops
			// the window from opening.
			Image icon = new Image("package/windows/XQK.png", 512, 512, false, true);
			primaryStage.getIcons().addAll(icon);
		} catch (Exception e) {
			// Ignore this
		}

		// Build root node
		
		BorderPane root = new BorderPane();
		
		// Controller
		
		controller = new Controller(this, primaryStage, root);
		
		// Top label
		
		Label topLabel = new Label("Perform the chosen operation on the specified source file, with the specified options.");
		topLabel.setWrapText(true);
		topLabel.setPadding(new Insets(20, 25, 10, 25));

		// Source | Dest file and option main VBox
		
		VBox centerVBox = new VBox();
		centerVBox.setAlignment(Pos.TOP_LEFT);
		centerVBox.setPadding(new Insets(10, 25, 10, 25));
		
		// Operation label and menu
		
		Label operationMenuLabel = new Label("Operation:");

		// Item order defines the operation index used throughout: 0 is Compress and 1 is
		// Decompress. Reordering breaks the index checks and MENU_INDICES_TO_BUTTON_LABELS.
		ChoiceBox<String> operationMenu = new ChoiceBox<>();
		operationMenu.getItems().addAll("Compress", "Decompress");
		operationMenu.setValue("Compress");
		
		// Source file text box and browse button
		
		HBox srcFileTextFieldAndBrowseButton = new HBox();
		
		srcFileBox = new TextField();
		srcFileBox.setMinWidth(550);
		
		Label horizontalSpacer1 = new Label("  ");
		
		Button srcFileBrowseButton = new Button("Browse...");

		srcFileTextFieldAndBrowseButton.getChildren().addAll(
			srcFileBox,
			horizontalSpacer1,
			srcFileBrowseButton
		);
		
		srcFileTextFieldAndBrowseButton.setPadding(new Insets(0, 0, 18, 0));
		
		// Source file label
		
		Label srcFileLabel = new Label("Source file:");
		srcFileLabel.setPadding(new Insets(18, 0, 0, 0));
		
		// Dest file text box
		
		HBox destFileTextFieldHBox = new HBox();

		// Note that we do not include a horizontal spacer label in this case, just the text box
		
		destFileBox = new TextField();
		destFileBox.setMinWidth(550);
		// Display only. SrcFileChangeHandler derives its text from the source path.
		destFileBox.setDisable(true);

		destFileTextFieldHBox.getChildren().addAll(destFileBox);
		destFileTextFieldHBox.setPadding(new Insets(0, 0, 18, 0));

		// Dest file label
		
		Label destFileLabel = new Label("Destination file:");
		destFileLabel.setPadding(new Insets(0, 0, 0, 0));
		
		// Options label
		
		optionsLabel = new Label("Options:");
		optionsLabel.setWrapText(true);
		optionsLabel.setPadding(new Insets(0, 0, 4, 0));

		// Option checkboxes VBox
		
		optionsCheckboxes = new VBox();
		
		// Arguments are id, label, initial state, locked, tooltip. Locked boxes such as spj and
		// smaller revert any user change.
		optionsCheckboxes.getChildren().addAll(
			getCheckboxWithLabel(
				"inlinePumps", 
				"Always inline PUMP/UNPUMP directives", 
				true, 
				false, 
				Constants.ROLLOVER_TEXT_INLINE_PUMPS
			),
			getCheckboxWithLabel(
				"spj", 
				"Subjective Packet Jettisoning", 
				true, 
				true, 
				Constants.ROLLOVER_TEXT_SPJ
			),
			getCheckboxWithLabel(
				"bpa", 
				"Bilateral Pseudoawareness", 
				true, 
				false,
				Constants.ROLLOVER_TEXT_BPA
			),
			getCheckboxWithLabel(
				"smaller", 
				"Make files smaller during compression", 
				false, 
				true,
				Constants.ROLLOVER_TEXT_SMALLER
			),
			getCheckboxWithLabel(
				"if", 
				"Intranodal Finalization (experimental)", 
				false, 
				false,
				Constants.ROLLOVER_TEXT_IF
			)
			
		);
		
		// Log window label and VBox (initially hidden)
		
		Label logWindowLabel = new Label("Log:");
		logWindowLabel.setPadding(new Insets(0, 0, 0, 0));
		
		TextArea logWindowTextArea = new TextArea();
		logWindowTextArea.setMinWidth(550);
		logWindowTextArea.setPrefHeight(350);
		logWindowTextArea.setText("");
		logWindowTextArea.setWrapText(true);
		logWindowTextArea.setOpacity(1.0);
		logWindowTextArea.setId("logWindow");

		logWindowLabelAndBar = new VBox();	
		logWindowLabelAndBar.setId("logWindowLabelAndBar");
		logWindowLabelAndBar.getChildren().addAll(
			logWindowLabel,
			logWindowTextArea
		);

		logWindowLabelAndBar.setPadding(new Insets(9, 0, 0, 0));
	
		// setVisible(false) keeps the node managed, so it still reserves its layout space.
		logWindowLabelAndBar.setVisible( false );
		
		// Progress bar label and VBox (initially hidden)
		
		Label progressBarLabel = new Label("Progress...");
		progressBarLabel.setPadding(new Insets(0, 0, 0, 0));
		
		ProgressBar progressBar = new ProgressBar();
		progressBar.setMinWidth(650);
		// -1 makes the bar indeterminate, an animation with no fraction shown.
		progressBar.setProgress(-1);
		progressBar.setId("progressBar");
		
		progressBarLabelAndBar = new VBox();
		progressBarLabelAndBar.setId("progressBarLabelAndBar");
		progressBarLabelAndBar.getChildren().addAll(
			progressBarLabel,
			progressBar
		);

		progressBarLabelAndBar.setPadding(new Insets(9, 0, 0, 0));
		progressBarLabelAndBar.setVisible( false );
		
		// Add children to center VBox
		
		centerVBox.getChildren().addAll(
			operationMenuLabel,
			operationMenu,
			srcFileLabel,
			srcFileTextFieldAndBrowseButton,
			destFileLabel,
			destFileTextFieldHBox,
			optionsLabel,
			optionsCheckboxes,
			logWindowLabelAndBar,
			progressBarLabelAndBar
		);
		
		// Cancel and action buttons
		
		ButtonBar buttonBar = new ButtonBar();
		buttonBar.setPadding(new Insets(23, 25, 25, 25));

		cancelButton = new Button("Close");
		actionButton = new Button("Compress");

		// Action button initially disabled based on srcFile parameter or lack thereof
		
		actionButton.setDisable(controller.getSrcFile() == null);

		// Set platform-specific button bar types using setButtonData()
		
		ButtonBar.setButtonData(cancelButton, ButtonBar.ButtonData.CANCEL_CLOSE);
		// ButtonBar arranges buttons by this data in platform order, not by the order they are
		// added.
		ButtonBar.setButtonData(actionButton, ButtonBar.ButtonData.OK_DONE);
		
		// Preferred widths

		actionButton.setPrefWidth(100);
		
		// Add buttons to the bar

		buttonBar.getButtons().addAll(cancelButton, actionButton);
		
		// Set top, center and bottom panes and finish up...

		root.setTop(topLabel);
		root.setCenter(centerVBox);
		root.setBottom(buttonBar);
	
		Scene scene = new Scene(root, Constants.APP_WIDTH, Constants.APP_HEIGHT);
		primaryStage.setScene(scene);

		// Event handlers
		
		OperationMenuChangeHandler operationMenuChangeHandler = new OperationMenuChangeHandler(controller, primaryStage, root);
		// Handlers must be built after root.setBottom(buttonBar). Two of them read the action
		// button as root.getBottom().getButtons().get(1), which depends on the cancel, action add
		// order above.
		SrcFileChangeHandler srcFileChangeHandler = new SrcFileChangeHandler(controller, primaryStage, root, destFileBox);
		SrcFileClickHandler srcFileClickHandler = new SrcFileClickHandler(controller, primaryStage, root);
		ActionButtonClickHandler actionButtonClickHandler = new ActionButtonClickHandler(controller, primaryStage, root, actionButton);
		CancelButtonClickHandler cancelButtonClickHandler = new CancelButtonClickHandler(controller, primaryStage, root);

		// Set the event handlers
		
		srcFileBox.setOnMouseClicked(srcFileClickHandler);
		// Fires on every keystroke and on every programmatic setText, including reflectSrcFile.
		srcFileBox.textProperty().addListener(srcFileChangeHandler);
		srcFileBrowseButton.setOnMouseClicked(srcFileClickHandler);
		operationMenu.getSelectionModel().selectedIndexProperty().addListener(operationMenuChangeHandler);
		actionButton.setOnAction(actionButtonClickHandler);
		cancelButton.setOnAction(cancelButtonClickHandler);
		
		// Show the window
		
		primaryStage.show();
		
	}
	
	/**
	 * A null file clears the box and disables the action button. setText notifies the text
	 * listener only when the text actually changes.
	 */
	public void reflectSrcFile( File srcFile ) {
		
		// If there is a valid source file, update the UI to reflect that fact; also set the state of the action button accordingly
		
		String srcFileAbsolutePath = srcFile == null ? "" : srcFile.getAbsolutePath();
		
		srcFileBox.setText( srcFileAbsolutePath );

		actionButton.setDisable( srcFileAbsolutePath.length() == 0 );

		// In any case, ensure that the log window and progress bar are NOT visible
		
		logWindowLabelAndBar.setVisible( false );
		progressBarLabelAndBar.setVisible( false );
		
	}

	/**
	 * operationIdx must be a valid index into MENU_INDICES_TO_BUTTON_LABELS, or the array access
	 * throws. Index 1 hides the options.
	 */
	public void reflectOperationIdx( int operationIdx ) {

		// Change the text of the primary action button depending on whether we are compressing or decompressing
		
		actionButton.setText( Constants.MENU_INDICES_TO_BUTTON_LABELS[operationIdx] );
		
		// Hidden options keep their space, so the log and progress areas do not move.
		optionsLabel.setVisible( operationIdx != Constants.DECOMPRESS_IDX );  // false = decompress
		optionsCheckboxes.setVisible( operationIdx != Constants.DECOMPRESS_IDX );  // false = decompress
		
		// In any case, ensure that the log window and progress bar are NOT visible
		
		logWindowLabelAndBar.setVisible( false );
		progressBarLabelAndBar.setVisible( false );

	}
	
	/**
	 * Builds one option checkbox. For example, id "spj" becomes "spjCheckbox". A tooltip is
	 * attached only for non-blank explanations.
	 */
	protected static CheckBox getCheckboxWithLabel( String elementID, String label, boolean initialState, boolean locked, String explanation ) {
		
		CheckBox checkboxObject = new CheckBox( label );
		checkboxObject.setAllowIndeterminate( false );
		checkboxObject.setId( elementID + "Checkbox" );
		checkboxObject.setSelected( initialState );
		checkboxObject.setMinWidth(245);
		checkboxObject.setPadding(new Insets(0, 0, 4, 0));
		
		if( explanation != null && explanation.trim().length() > 0) {
			
			Tooltip tooltip = new Tooltip( explanation );
			tooltip.setWrapText( true );
			tooltip.setMaxWidth( 350 );
			checkboxObject.setTooltip( tooltip );
			
		}
		
		if( locked ) {
			
			// Locked checkboxes revert any change and explain why
			
			checkboxObject.selectedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> ov, Boolean oldVal, Boolean newVal) {
					if( ! oldVal.equals( newVal ) ) {
						// Detach first, because setSelected(oldVal) would otherwise re-enter this
						// listener with the values swapped and show a second alert.
						ov.removeListener(this);
						checkboxObject.setSelected( oldVal );
						// Reattach so later clicks are still reverted.
						ov.addListener(this);
						// For example, oldVal true gives "This option is enabled and cannot be
						// disabled in v2.1.17."
						AlertFactory.getAlert("This option is " + (oldVal ? "enabled" : "disabled") + " and cannot be " + (! oldVal ? "enabled" : "disabled") + " in v" + Constants.VERSION + ".", Alert.AlertType.INFORMATION).showAndWait();
					}
				}
			  });
		
		}
			
		return checkboxObject;
		
	}
	
	public static void main(String[] args) {
		
		// Calls start on the JavaFX application thread.
		launch(args);
		
	}
	
}
