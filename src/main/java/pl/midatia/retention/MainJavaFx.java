/*
 * Starts the JavaFX application and builds a decorated stage, which is handed to the scene
 * controller before being shown maximized. Autosave is stopped both from the JavaFX stop callback
 * and from a JVM shutdown hook.
 */
package pl.midatia.retention;

import javafx.application.Application;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import pl.midatia.retention.autosave.AutoSave;
import pl.midatia.retention.view.SceneController;

public class MainJavaFx extends Application {
    private Stage stage;

    public static void main(String[] args) {
        // The hook also stops autosave when the JVM exits without JavaFX calling stop.
        Runtime.getRuntime().addShutdownHook(new Thread(AutoSave::stop));
        MainJavaFx.launch();
    }

    @Override
    public void stop() throws Exception {
        AutoSave.stop();
    }

    @Override
    public void start(Stage primaryStage) {
        stage = new Stage(StageStyle.DECORATED);
        SceneController.getInstance().setStage(stage);
        SceneController.getInstance().init(getHostServices());
        stage.show();
        stage.setMaximized(true);
    }
}
