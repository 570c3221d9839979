package today.xqk.xqkui.eventhandlers;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import today.xqk.xqkui.Constants;
import today.xqk.xqkui.Controller;
import today.xqk.xqkui.uiutils.AlertFactory;

/**
 * Validates the source file and only then starts the chosen operation. Only the first failing
 * check is reported.
 */
public class ActionButtonClickHandler implements EventHandler {

	protected Stage primaryStage;
	protected Node root;
	protected Controller controller;
	
	public ActionButtonClickHandler( Controller controller, Stage primaryStage, Node root, Button thisButton ) {
		
		this.primaryStage = primaryStage;
		this.controller = controller;
		this.root = root;
		
	}
	
	@Override
	public void handle(Event event) {
		
		// Are we performing a compression operation? We need to know that information for the validation checks that follow, which may pertain
		// solely to compression operation or solely to decompression operartions...
		
		boolean compression = (controller.getOperationIdx() == Constants.COMPRESS_IDX);
		
		// Validation code, if a valid source file is chosen
		
		String cannotCompressErrorMessage = null;
		File srcFile = controller.getSrcFile();
		
		// The null check comes first so the later calls on srcFile cannot throw. exists is tested
		// before isDirectory and canRead.
		if( srcFile == null || srcFile.getName() == null || srcFile.getName().length() == 0 ) { 

			cannotCompressErrorMessage = "Please choose " + (compression ? "a file to compress." : "an XQK archive to decompress.");
			
		} else if( ! srcFile.exists() ) {
			
			cannotCompressErrorMessage = "The file " + srcFile.getAbsolutePath() + " does not exist.";

		} else if( srcFile.isDirectory() ) {

			cannotCompressErrorMessage = "You have specified a directory (" + srcFile.getAbsolutePath() + "); you must instead choose a file.";
			
		} else if( ! srcFile.canRead() ) {
			
			cannotCompressErrorMessage = "You do not have the necessary permissions to open " + srcFile.getAbsolutePath() + ".";
			
		} else if( (! compression) && ! srcFile.getAbsolutePath().trim().toLowerCase().endsWith(".xqk") ){
			
			// Applies only to decompression. The check is case-insensitive after trimming, so
			// "A.XQK" passes.
			cannotCompressErrorMessage = "The file you have chosen to decompress is not an XQK archive. XQK archive files end with '.xqk'.";

		}
		
		// On any validation failure, the operation is not started.
		if( cannotCompressErrorMessage != null ) {

			/* Alert to show error message */

			AlertFactory.getAlert( "Cannot perform the " + (compression ? "compress" : "decompress") + " operation: " + cannotCompressErrorMessage, Alert.AlertType.ERROR ).showAndWait();

		} else {
			
			/* Now, compress or decompress, as the case may be */
			
			if( compression ) {
				controller.compressSrcFile();
			} else {
				controller.decompressSrcFile();
			}

		}
		
	}

}
