package today.xqk.xqkui.eventhandlers;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import today.xqk.xqkui.Constants;
import today.xqk.xqkui.Controller;

/**
 * Opens a file chooser for the source file. Remembers the last chosen parent directory for the
 * life of this handler.
 */
public class SrcFileClickHandler implements EventHandler {

	protected Stage primaryStage;
	protected Node root;
	protected Controller controller;
	protected File initialDirectory;
	
	public SrcFileClickHandler( Controller controller, Stage primaryStage, Node root ) {
		
		this.primaryStage = primaryStage;
		this.controller = controller;
		this.root = root;
		
	}
	
	@Override
	public void handle(Event event) {
		
		// A new chooser is made on each click, so only initialDirectory carries over between
		// clicks.
		FileChooser fileChooser = new FileChooser();
		
		// If we have browsed an initial directory previously, set it as such
		
		if( initialDirectory != null ) {
			
			fileChooser.setInitialDirectory( initialDirectory );
			
		}

		// Set title according to operation type...
		
		if( controller.getOperationIdx() == Constants.DECOMPRESS_IDX ) {  // 1 == decompression of archive chosen

			// Set title and file extension filters
			
			fileChooser.setTitle("XQK: Choose XQK archive to decompress...");
	         
			// The first filter is the default. In compress mode no filter is set, so all files are
			// shown.
			fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("XQK Archives", "*.xqk"),
				new FileChooser.ExtensionFilter("All Files", "*.*")
			);
			
		} else {

			fileChooser.setTitle("XQK: Choose a file to compress...");
	         
		}
		
		// Open the file browse dialogue...
		
        File newSrcFile = fileChooser.showOpenDialog(primaryStage);

        // We are in possession of a new source file. Initialize the controller accordingly...
        
        if( newSrcFile != null ) {
        	
        	// Note that we need to remember the file parent as our initial directory, for the next time a file is browsed for...
        	
        	initialDirectory = newSrcFile.getParentFile();
    		// showOpenDialog returns null on cancel, leaving the current source and remembered
    		// directory unchanged.
    		controller.setSrcFile( newSrcFile, true );
    		
        }
        
	}

}
