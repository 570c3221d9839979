/*
 * Handles the Close button's action by closing the primary stage given at construction; nothing is
 * asked of the controller first.
 */
package today.xqk.xqkui.eventhandlers;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.stage.Stage;

import today.xqk.xqkui.Controller;

public class CancelButtonClickHandler implements EventHandler {

	protected Stage primaryStage;
	protected Node root;
	protected Controller controller;
	
	public CancelButtonClickHandler( Controller controller, Stage primaryStage, Node root ) {
		
		this.primaryStage = primaryStage;
		this.controller = controller;
		this.root = root;
		
	}
	
	@Override
	public void handle(Event event) {
		
		// Closing the only stage that start shows ends the JavaFX application, unless implicit
		// exit is turned off.
		primaryStage.close();
		
	}

}
