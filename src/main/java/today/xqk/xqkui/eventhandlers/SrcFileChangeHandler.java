package today.xqk.xqkui.eventhandlers;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import today.xqk.xqkui.Constants;
import today.xqk.xqkui.Controller;

/**
 * Recomputes the destination path on every edit of the source text, typed or programmatic.
 */
public class SrcFileChangeHandler implements ChangeListener<String> {

	protected Stage primaryStage;
	protected BorderPane root;
	protected Controller controller;
	protected Button actionButton;
	protected TextField destFileBox;
	
	public SrcFileChangeHandler( Controller controller, Stage primaryStage, BorderPane root, TextField destFileBox ) {
		
		this.primaryStage = primaryStage;
		this.controller = controller;
		this.root = root;
		this.destFileBox = destFileBox;
		
		// Same precondition as OperationMenuChangeHandler: the ButtonBar must already be root's
		// bottom.
		this.actionButton = (Button) (( ButtonBar ) root.getBottom()).getButtons().get(Constants.ACTION_BUTTON_IDX);

	}
	
	@Override
	public void changed(ObservableValue<? extends String> observableString, String oldString, String newString) {

		// We are in possession of a new source file. Initialize the controller accordingly...

		controller.setSrcFile( new File( newString ), false );
		actionButton.setDisable( newString.length() == 0 );

		// ...and initialize the destination file...

		if( controller.getSrcFile().isFile() ) {

			// Reached only for an existing regular file. Blank, missing and directory paths fall
			// through to the empty destination.
			String srcFileAbsolutePath = controller.getSrcFile().getAbsolutePath();
			String newDestFileBoxText;

			if( controller.getOperationIdx() == Constants.COMPRESS_IDX ) {

				// Compression operation: just add extension

				newDestFileBoxText = srcFileAbsolutePath + ".xqk";

			} else {

				// Decompression operation: remove '.xqk' from filename if available to determine dest archive then set that as dest archive text box text
				// (note that we only support changing destFileBox text when the source file is a RESOLVABLE (.xqk) COMPRESSED FILE); otherwise text box is empty

				if( controller.getSrcFile().getAbsolutePath().toLowerCase().endsWith(".xqk") ) {

					// Strips the four characters of ".xqk", matched case-insensitively. For
					// example, "/tmp/a.txt.XQK" becomes "/tmp/a.txt".
					newDestFileBoxText = srcFileAbsolutePath.substring(0, srcFileAbsolutePath.length() - 4 );

				} else {

					newDestFileBoxText = "";

				}

			}

			destFileBox.setText( newDestFileBoxText );

		} else {

			// Covers blank text, missing paths and directories.
			destFileBox.setText( "" );

		}
		
	}

}
