/*
 * Singleton that owns the application's only Scene and switches its root between the welcome
 * screen and three retention views. Call setStage first, then init to show the welcome screen,
 * then initTheRest to build the three views. The show methods, prepareForBackup and the result
 * getters all read those views, so they can only be used after initTheRest has run. The project
 * and operator names held here are copied into every backup model that prepareForBackup builds.
 */
package pl.midatia.retention.view;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import javafx.application.HostServices;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import pl.midatia.retention.Main;
import pl.midatia.retention.autosave.AutoSave;
import pl.midatia.retention.autosave.AutoSaveModel;
import pl.midatia.retention.calc.RiverRetentionResult;
import pl.midatia.retention.calc.SoilRetentionResult;
import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.view.river.RiverRetentionView;
import pl.midatia.retention.view.soil.SoilRetentionView;

public class SceneController {
    /**
     * Created eagerly when the class loads; Lombok's getter on a static field gives a static
     * getInstance().
     */
    @Getter
    private static final SceneController instance = new SceneController();

    /**
     * Filled in by the welcome screen before the other views are built, then read back by
     * prepareForBackup.
     */
    @Getter
    @Setter
    private String projectName;
    @Getter
    @Setter
    private String operatorName;

    @Getter
    @Setter
    private Stage stage;
    private HostServices hostServices;
    private Scene scene;
    private WelcomeView welcomeView;
    private RiverRetentionView riverRetentionView;
    private SoilRetentionView soilRetentionView;
    private SoilRetentionView soilReservoirRetentionView;

    /**
     * Uses stage straight away, so setStage must be called before this or a NullPointerException
     * follows.
     */
    public void init(HostServices hostServices) {
        this.hostServices = hostServices;
        welcomeView = new WelcomeView();
        welcomeView.init();

        stage.setTitle("Retencja");
        final Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
        // Sized to the primary screen's usable area, which leaves out space such as a taskbar. The
        // later screens swap only the root of this Scene, so they keep its size and stylesheet.
        scene = new Scene(welcomeView, visualBounds.getWidth(), visualBounds.getHeight());
        scene.getStylesheets().add("stylesheet.css");
        stage.setScene(scene);
    }

    /**
     * The model may be null when nothing was read at startup; the same instance is handed to each
     * view to restore from.
     */
    public void initTheRest(AutoSaveModel autoSaveModel) {
        riverRetentionView = new RiverRetentionView();
        riverRetentionView.init(autoSaveModel);

        soilRetentionView = new SoilRetentionView();
        soilRetentionView.init(
                autoSaveModel,
                "Retencja glebowo-gruntowa",
                false,
                SoilGlobalValues.WaterObjectType.RIVER,
                SoilGlobalValues.WaterObjectType.RIVER_SECOND,
                SoilGlobalValues.WaterObjectType.SOIL
        );

        // A second SoilRetentionView that differs from the first only in its title, the true flag
        // and the water object types it is given.
        soilReservoirRetentionView = new SoilRetentionView();
        soilReservoirRetentionView.init(
                autoSaveModel,
                "Retencja glebowo-gruntowa tylko ze zbiornikiem",
                true,
                SoilGlobalValues.WaterObjectType.RESERVOIR_SECOND,
                SoilGlobalValues.WaterObjectType.RESERVOIR_THIRD
        );

        // Started last, only once all three views exist.
        AutoSave.start();
    }

    /**
     * Builds a fresh snapshot from the names and the three views' current data; it throws
     * NullPointerException if initTheRest has not run yet.
     */
    public AutoSaveModel prepareForBackup() {
        return AutoSaveModel.builder()
                .projectName(projectName)
                .operatorName(operatorName)
                .riverCrossSections(riverRetentionView.getCrossSections())
                .riverGlobalValues(riverRetentionView.getGlobal())
                .soilCrossSections(soilRetentionView.getCrossSections())
                .soilGlobalValues(soilRetentionView.getGlobal())
                .soilReservoirCrossSections(soilReservoirRetentionView.getCrossSections())
                .soilReservoirGlobalValues(soilReservoirRetentionView.getGlobal())
                .build();
    }

    public void showRiver() {
        stage.setTitle(riverRetentionView.getTitle());
        stage.getScene().setRoot(riverRetentionView);
    }

    /**
     * Each soil view gets its onShow hook before it becomes the scene root; the river view has no
     * such step.
     */
    public void showSoil() {
        soilRetentionView.onShow();
        stage.setTitle(soilRetentionView.getTitle());
        stage.getScene().setRoot(soilRetentionView);
    }

    public void showSoilReservoir() {
        soilReservoirRetentionView.onShow();
        stage.setTitle(soilReservoirRetentionView.getTitle());
        stage.getScene().setRoot(soilReservoirRetentionView);
    }

    // The manual is expected next to the application jar.
    @SneakyThrows
    public void showInstruction() {
        // The code source location is turned into a File, and its parent folder is the one that
        // holds the jar. For a jar at /opt/app/retencja.jar the PDF looked for is
        // /opt/app/Instrukcja.pdf. @SneakyThrows lets the checked URISyntaxException from toURI
        // propagate unchecked.
        String pathToJar = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        File file = new File(pathToJar + File.separator + "Instrukcja.pdf");

        hostServices.showDocument(file.toURI().toString());
    }

    @SneakyThrows
    public void showSummary(File summaryFile) {
        // Opens the file through HostServices, which hands it to the system's default program for
        // that file type.
        hostServices.showDocument(summaryFile.toURI().toString());
    }

    /**
     * Returns null until the river view has a last result; after that it returns that result's
     * cofka range.
     */
    public Integer riverCofkaRangeResult() {
        final RiverRetentionResult lastResult = riverRetentionView.getLastResult();
        if (lastResult == null) {
            return null;
        }

        return lastResult.getCofkaRange();
    }

    public RiverRetentionResult riverResult() {
        return riverRetentionView.getLastResult();
    }

    public List<RiverCrossSection> getRiverCrossSections() {
        return riverRetentionView.getCrossSections();
    }

    /**
     * Same null rule as the river method, but read from the reservoir soil view's last result.
     */
    public Integer soilReservoirCofkaRangeResult() {
        final SoilRetentionResult lastResult = soilReservoirRetentionView.getLastResult();
        if (lastResult == null) {
            return null;
        }

        return lastResult.getCofkaRange();
    }

    /**
     * Returns null until the reservoir soil view has a result; after that it returns the D value
     * of that result.
     */
    public BigDecimal soilReservoirGlobalDResult() {
        final SoilRetentionResult lastResult = soilReservoirRetentionView.getLastResult();
        if (lastResult == null) {
            return null;
        }

        return lastResult.getD();
    }

    public SoilRetentionResult reservoirResult() {
        return soilReservoirRetentionView.getLastResult();
    }
}
