/*
 * Shows blocking error dialogs with a fixed title and header, and the message as content.
 */
package pl.midatia.retention.view.util;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import pl.midatia.retention.calc.CalculatorException;

public class UIUtil {

    public static void showErrorAlert(CalculatorException calculatorException) {
        showErrorAlert(calculatorException.getMessage());
    }

    public static void showErrorAlert(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Błąd");
        alert.setHeaderText("Błąd");
        // The message is placed in a Label inside an HBox, which replaces the dialog's default
        // content text.
        alert.getDialogPane().setContent(new HBox(new Label(message)));
        alert.showAndWait();
    }

}
