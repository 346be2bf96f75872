/*
 * Main screen of the river-retention module. init builds the global-values form, the editable
 * cross-section table and the profile chart, either from defaults or from an auto-save model. The
 * menu starts a calculation, which runs on a worker thread behind a progress dialog and then
 * updates the table and the chart. A successful run is stored in lastResult. Summary generation
 * later reads that result, renders it to an off-screen view and saves it as a PNG.
 */
package pl.midatia.retention.view.river;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.function.Consumer;

import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.transform.Transform;
import javafx.stage.Screen;

import javax.imageio.ImageIO;

import lombok.Getter;
import lombok.NoArgsConstructor;

import pl.midatia.retention.autosave.AutoSaveModel;
import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.calc.RiverCalculator;
import pl.midatia.retention.calc.RiverRetentionResult;
import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverGlobalValues;
import pl.midatia.retention.view.ProgressForm;
import pl.midatia.retention.view.SceneController;
import pl.midatia.retention.view.util.SummaryFile;
import pl.midatia.retention.view.util.UIUtil;

/**
 * The no-argument constructor builds nothing. init must run before the menu actions or the
 * getters, because all three view fields stay null until then.
 */
@NoArgsConstructor
public class RiverRetentionView extends BorderPane {

    private RiverGlobalValuesView global;

    private RiverCrossSectionTableView table;

    private RiverRetentionLineChart lineChart;

    /**
     * Only results without errors are stored here. RiverSummaryView refuses to build while this is
     * still null.
     */
    @Getter
    private RiverRetentionResult lastResult;

    public String getTitle() {
        return "Retencja korytowa";
    }

    public void init(AutoSaveModel autoSaveModel) {
        global = new RiverGlobalValuesView();
        RiverGlobalValues riverGlobalValues = null;
        // A new project starts with Wc set to 0.05. Otherwise the saved values are restored.
        if (autoSaveModel == null) {
            riverGlobalValues = RiverGlobalValues.builder()
                    .Wc(new BigDecimal("0.05"))
                    .build();
        } else {
            riverGlobalValues = autoSaveModel.getRiverGlobalValues();
        }
        global.setRiverGlobalValues(riverGlobalValues);

        Label tableTitleText = new Label("Tabela wartości wejściowych i wyników obliczeń retencji korytowej");
        tableTitleText.getStyleClass().add("table-title");
        Label tableTitle2ndLineText = new Label(SceneController.getInstance().getProjectName());
        BorderPane tableTitlePane = new BorderPane(tableTitleText);
        BorderPane tableTitle2ndLinePane = new BorderPane(tableTitle2ndLineText);
        setTop(new VBox(
                menu(),

                tableTitlePane,
                tableTitle2ndLinePane,
                global
        ));

        table = new RiverCrossSectionTableView();
        // Any value edit clears a W on the first section that the user typed in, and resets its
        // flag, so W is no longer treated as user input. This reads index 0, so the table is
        // expected to hold at least one row whenever an edit occurs.
        table.setOnValueEdit(() -> {
            RiverCrossSection firstSection = table.getItems().get(0);
            if (firstSection.isUserPutInW()) {
                firstSection.setW(null);
                firstSection.setUserPutInW(false);
            }
            table.refresh();
        });

        // A fresh project gets 16 given sections numbered 1 to 16. Only the first gets L = 0, so
        // chainage starts at zero and the rest are left blank for the user.
        if (autoSaveModel == null) {
            int crossSectionNumber = 1;
            table.add(
                    RiverCrossSection.builder()
                            .givenOrCalculated(true)
                            .number(crossSectionNumber++)
                            .L(BigDecimal.ZERO)
                            .build()
            );
            for (int i = 0; i < 15; i++) {
                table.add(RiverCrossSection.builder()
                        .givenOrCalculated(true)
                        .number(crossSectionNumber++)
                        .build());
            }
        } else {
            table.getItems().addAll(autoSaveModel.getRiverCrossSections());
        }

        lineChart = new RiverRetentionLineChart();
        StackPane lineChartStackPane = new StackPane();
        lineChartStackPane.getChildren().add(lineChart);

        StackPane tableAndLineChartStackPane = new StackPane();
        tableAndLineChartStackPane.getChildren().add(new VBox(table, lineChartStackPane));

        // The table is given the pane that holds the chart.
        table.setPane(lineChartStackPane);
        setCenter(tableAndLineChartStackPane);
    }

    private MenuBar menu() {
        Menu view = new Menu("Moduł");
        MenuItem switchSoilRetentionMenu = new MenuItem("Przełącz na glebowo-gruntowa");
        switchSoilRetentionMenu.setOnAction(e -> SceneController.getInstance().showSoil());
        MenuItem switchSoilReservoirRetentionMenu = new MenuItem("Przełącz na glebowo-gruntową zbiornikową");
        switchSoilReservoirRetentionMenu.setOnAction(e -> SceneController.getInstance().showSoilReservoir());
        view.getItems().addAll(switchSoilRetentionMenu, switchSoilReservoirRetentionMenu);

        Menu tools = new Menu("Narzędzia główne");
        MenuItem process = new MenuItem("Wylicz");
        process.setOnAction(e -> calculateAndDrawResults());
        MenuItem summary = new MenuItem("Podsumowanie");
        summary.setOnAction(e -> summaryView());
        MenuItem calculateAdditionalCrossSections = new MenuItem("Dodaj automatycznie wyliczone przekroje");
        calculateAdditionalCrossSections.setOnAction(e -> table.calculateAdditionalCrossSections());
        MenuItem deleteAdditionalCrossSections = new MenuItem("Usuń automatycznie wyliczone przekroje");
        deleteAdditionalCrossSections.setOnAction(e -> table.deleteAdditionalCrossSections());
        MenuItem instruction = new MenuItem("Instrukcja");
        instruction.setOnAction(e -> SceneController.getInstance().showInstruction());
        tools.getItems().addAll(process, summary, calculateAdditionalCrossSections, deleteAdditionalCrossSections, instruction);

        MenuBar menuBar = new MenuBar();
        menuBar.getMenus().add(view);
        menuBar.getMenus().add(tools);
        return menuBar;
    }

    /**
     * The callback runs after the worker finishes. On success it saves the result, refreshes the
     * table and redraws the chart from the same item list. On error only the table is refreshed
     * and the chart keeps its previous drawing.
     */
    public void calculateAndDrawResults() {
        List<RiverCrossSection> items = table.getItems();
        runCalculator(items, global.getRiverGlobalValues(), riverRetentionResult -> {
            if (!riverRetentionResult.hasError()) {
                lastResult = riverRetentionResult;
                table.refresh();
                lineChart.draw(items, riverRetentionResult);
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Wynik przetwarzania");
                alert.setHeaderText("Przetwarzanie zakończone pomyślnie.");
                alert.getDialogPane().getStylesheets().add("stylesheet.css");
                alert.getDialogPane().setContent(new RiverRetentionResultView(riverRetentionResult));
                alert.showAndWait();
            } else {
                table.refresh();
                UIUtil.showErrorAlert(riverRetentionResult.getCalculatorException());
            }
        });
    }

    /**
     * The calculator runs off the FX thread so the progress dialog stays responsive. Its progress
     * callback feeds updateProgress, which drives the bar bound in activateProgressBar.
     */
    private void runCalculator(List<RiverCrossSection> input, RiverGlobalValues global, Consumer<RiverRetentionResult> onCalcEndCallback) {
        final ProgressForm progressForm = new ProgressForm();
        // Define the Async Worker
        Task<RiverRetentionResult> task = new Task<RiverRetentionResult>() {
            @Override
            public RiverRetentionResult call() {
                // Every exception is turned into an error result, so the task still succeeds and
                // the callback is reached instead of the dialog being left open. Unexpected
                // exceptions are reported as UNKNOWN_ERROR.
                try {
                    return RiverCalculator.calculate(input, global, (done, total) -> updateProgress(done, total));
                } catch (CalculatorException e) {
                    return RiverRetentionResult.error(e);
                } catch (Exception e) {
                    System.out.println("Error" + e.getMessage());
                    return RiverRetentionResult.error(new CalculatorException(CalculatorException.UNKNOWN_ERROR));
                }
            }
        };

        progressForm.activateProgressBar(task);

        // JavaFX runs onSucceeded on the FX thread, so closing the dialog and touching UI controls
        // inside the callback is allowed there.
        task.setOnSucceeded(event -> {
            progressForm.getDialogStage().close();
            onCalcEndCallback.accept(task.getValue());
        });

        progressForm.getDialogStage().show();
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Builds the summary view in a Scene that is never shown. The Scene lets the stylesheet apply,
     * and the width is pinned to the primary screen's visual width. The snapshot is scaled by 2 on
     * both axes, so a 1920 px wide view becomes a 3840 px wide PNG.
     */
    private void summaryView() {
        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
        ProgressForm progressForm = new ProgressForm();
        progressForm.getDialogStage().show();
        try {
            RiverSummaryView riverSummaryView = new RiverSummaryView(this);
            riverSummaryView.setMaxWidth(visualBounds.getWidth());
            riverSummaryView.setMinWidth(visualBounds.getWidth());
            riverSummaryView.setPrefWidth(visualBounds.getWidth());
            Scene summaryScene = new Scene(riverSummaryView);
            summaryScene.getStylesheets().add("stylesheet.css");

            int scale = 2;
            SnapshotParameters snapshotParameters = new SnapshotParameters();
            snapshotParameters.setTransform(Transform.scale(scale, scale));
            WritableImage snapshot = riverSummaryView.snapshot(snapshotParameters, null);
            File summaryFile = SummaryFile.getSummaryFile();
            // createNewFile does nothing when the file already exists, and ImageIO.write then
            // overwrites its contents.
            summaryFile.createNewFile();
            ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), "png", summaryFile);
            SceneController.getInstance().showSummary(summaryFile);
        } catch (CalculatorException e) {
            UIUtil.showErrorAlert(e);
        } catch (IOException exception) {
            UIUtil.showErrorAlert("Wystąpił błąd podczas generowanie zdjęcia podsumowania." + exception.getMessage());
            System.err.println("Error while exporting image: " + exception.getMessage());
        } finally {
            // The progress dialog is closed in finally, so it disappears even when building or
            // writing fails.
            progressForm.getDialogStage().close();
        }
    }

    /**
     * Returns the table's own list, so RiverSummaryView sees the current rows.
     */
    public List<RiverCrossSection> getCrossSections() {
        return table.getItems();
    }

    /**
     * Builds a fresh RiverGlobalValues from the form each time it is called.
     */
    public RiverGlobalValues getGlobal() {
        return global.getRiverGlobalValues();
    }
}
