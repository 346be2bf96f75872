/*
 * Builds the start screen, which shows a logo, a description, a manual button and two required
 * name fields. The last autosave is read once here and used to prefill the fields. Pressing the
 * open button checks both names, stores them in SceneController, builds the other views from that
 * same autosave model and switches to the river view.
 */
package pl.midatia.retention.view;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import pl.midatia.retention.autosave.AutoSave;
import pl.midatia.retention.autosave.AutoSaveModel;
import pl.midatia.retention.view.util.VersionUtil;

public class WelcomeView extends BorderPane {
    public void init() {
        // May return null, as the check further down shows. The same model is passed to
        // initTheRest later, so the views restore what was read when this screen was built.
        final AutoSaveModel autoSaveModel = AutoSave.read();
        setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
        // The logo is loaded at 256 pixels wide. A height of 0 with preserveRatio true makes the
        // height follow the image's aspect ratio, and the last true turns on smooth scaling.
        ImageView imageView = new ImageView(new Image("logo.png", 256.0, 0.0, true, true));
        setTop(imageView);

        Label name = new Label("Obliczanie przyrostu retencji");
        name.getStyleClass().add("welcome-title");

        Label description = new Label("Program jest oparty o metodykę obliczania przyrostu retencji korytowej i glebowo-gruntowej pod wpływem piętrzenia wody w małym cieku/zbiorniku,");
        Label description2ndLine = new Label("którą opracował prof. dr hab. Jan Nowak we współpracy z zespołem.");

        Button instruction = new Button("Instrukcja");
        instruction.setOnAction(e -> {
            SceneController.getInstance().showInstruction();
        });

        Label projectNameLabel = new Label("Nazwa przedsięwzięcia: ");
        TextField projectNameTextField = new TextField();

        Label operatorNameLabel = new Label("Imię i nazwisko obliczającego: ");
        TextField operatorNameTextField = new TextField();
        // Setting pref, min and max to the same value pins the width, so the layout can neither
        // stretch nor shrink the field. The project field below is pinned the same way at 800.
        operatorNameTextField.setPrefWidth(400);
        operatorNameTextField.setMinWidth(400);
        operatorNameTextField.setMaxWidth(400);

        projectNameTextField.setPrefWidth(800);
        projectNameTextField.setMinWidth(800);
        projectNameTextField.setMaxWidth(800);

        // With no autosave both fields start empty.
        if (autoSaveModel != null) {
            projectNameTextField.setText(autoSaveModel.getProjectName());
            operatorNameTextField.setText(autoSaveModel.getOperatorName());
        }

        Button open = new Button("Otwórz aplikację");
        open.setOnAction(e -> {
            final String projectName = projectNameTextField.getText();
            // Only null or empty text is rejected, so a name of only spaces passes. The project
            // name is checked first, so if both fields are empty only its error appears.
            // showAndWait blocks until the dialog is closed, and the return then leaves the user
            // on this screen.
            if (projectName == null || projectName.isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Błąd");
                alert.setHeaderText("Błąd");
                alert.getDialogPane().setContent(new HBox(new Label("Proszę wypełnić nazwę przedsięwzięcia.")));
                alert.showAndWait();
                return;
            }

            final String operatorName = operatorNameTextField.getText();
            if (operatorName == null || operatorName.isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Błąd");
                alert.setHeaderText("Błąd");
                alert.getDialogPane().setContent(new HBox(new Label("Proszę wpisać imię i nazwisko obliczającego.")));
                alert.showAndWait();
                return;
            }

            // The names are stored before the views are built, so prepareForBackup, which copies
            // them into the backup, finds them set.
            SceneController.getInstance().setProjectName(projectName);
            SceneController.getInstance().setOperatorName(operatorName);

            SceneController.getInstance().initTheRest(autoSaveModel);
            SceneController.getInstance().showRiver();
        });

        Label version = new Label("Wersja:" + VersionUtil.version());
        version.getStyleClass().add("welcome-version");

        // Each row gets its own BorderPane, which centers its child by default, so every line sits
        // in the middle horizontally.
        final VBox middle = new VBox(
                new BorderPane(name),
                new BorderPane(new VBox(new BorderPane(description), new BorderPane(description2ndLine))),
                new BorderPane(instruction),
                new BorderPane(projectNameLabel),
                new BorderPane(projectNameTextField),
                new BorderPane(operatorNameLabel),
                new BorderPane(operatorNameTextField),
                new BorderPane(open),
                new BorderPane(version)
        );
        // Centers the whole stack of rows vertically, with 10 pixels between rows.
        middle.setAlignment(Pos.CENTER);
        middle.setSpacing(10);
        setCenter(middle);

        Label author = new Label("Wykonanie oprogramowanie: XYZ, kontakt@example.com");
        author.getStyleClass().add("welcome-author");

        setBottom(new BorderPane(author));
    }
}
