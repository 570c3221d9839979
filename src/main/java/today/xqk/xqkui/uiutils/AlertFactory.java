/*
 * Builds JavaFX alerts that share a title and an empty header; the shorter overloads pass null so
 * the full method supplies the defaults.
 */
package today.xqk.xqkui.uiutils;

import javafx.scene.control.Alert;

/**
 * Creates alerts with shared attributes (e.g., title).
 */

public class AlertFactory {

    public static Alert getAlert(String text, Alert.AlertType alertType, String titleText) {
        // A null type falls back to an information alert, as the one-argument overload relies on.
        if (alertType == null) {
            alertType = Alert.AlertType.INFORMATION;
        }
        Alert alert = new Alert(alertType);

        if (titleText == null) {
            titleText = "XQK";
        }
        alert.setTitle(titleText);

        // A null text leaves the content text as the new alert set it.
        if (text != null) {
            alert.setContentText(text);
        }

        // No header text; remove it
        alert.setHeaderText("");
        return alert;

    }

    public static Alert getAlert(String text, Alert.AlertType alertType) {
        return getAlert(text, alertType, null);
    }

    public static Alert getAlert(String text) {
        return getAlert(text, null, null);
    }
}
