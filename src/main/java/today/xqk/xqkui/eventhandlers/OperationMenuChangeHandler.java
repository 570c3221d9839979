/*
 * Listens to the operation menu's selected index and passes each new index to the controller as an
 * int.
 */
package today.xqk.xqkui.eventhandlers;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import today.xqk.xqkui.Constants;
import today.xqk.xqkui.Controller;

public class OperationMenuChangeHandler implements ChangeListener<Number> {

	protected Stage primaryStage;
	protected BorderPane root;
	protected Controller controller;
	protected Button actionButton;
	
	public OperationMenuChangeHandler( Controller controller, Stage primaryStage, BorderPane root ) {
		
		this.primaryStage = primaryStage;
		this.controller = controller;
		this.root = root;
		
		// Finds the action button by position in the button bar, so root's bottom must already
		// hold that ButtonBar; if it is unset, getButtons throws.
		this.actionButton = (Button) (( ButtonBar ) root.getBottom()).getButtons().get(Constants.ACTION_BUTTON_IDX);

	}
	
	@Override
	public void changed(ObservableValue<? extends Number> observableValue, Number oldIndexNumber, Number newIndexNumber) {
		
		controller.setOperationIdx( newIndexNumber.intValue() );
		
	}

}
