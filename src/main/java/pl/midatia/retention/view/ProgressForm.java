package pl.midatia.retention.view;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lombok.Getter;

/**
 * Small modal window with a progress bar, shown while a calculation or a summary runs. The caller
 * shows and closes the stage.
 */
public class ProgressForm {
    @Getter
    private final Stage dialogStage = new Stage();
    private final ProgressBar progressBar = new ProgressBar();

    public ProgressForm() {
        dialogStage.initStyle(StageStyle.UTILITY);
        // Application-modal, so no other window takes input while the task runs.
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setResizable(false);
        dialogStage.setTitle("Proszę czekać");

        progressBar.setPrefWidth(300);
        HBox box = new HBox(progressBar);
        box.setPadding(new Insets(20));
        dialogStage.setScene(new Scene(box));
    }

    public void activateProgressBar(Task<?> task) {
        // A task reports -1 until it sets progress, which the bar draws as indeterminate. Calling
        // this again rebinds the bar to the new task.
        progressBar.progressProperty().bind(task.progressProperty());
    }
}
