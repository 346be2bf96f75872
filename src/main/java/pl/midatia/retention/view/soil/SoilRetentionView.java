/*
 * Builds the soil retention module screen: a menu bar, title lines and global input values on top,
 * and below them an editable cross-section table stacked over a line chart. init must run first,
 * because it creates the global view, table and chart that every other method reads. A calculation
 * takes the table rows and global values and computes them on a background thread behind a
 * progress dialog. On success it keeps the result, refreshes the table, redraws the chart and
 * shows a result dialog. The summary renders a separate view from that kept result into a PNG
 * file.
 */
package pl.midatia.retention.view.soil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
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
import javafx.scene.control.ScrollPane;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.transform.Transform;
import javafx.stage.Screen;

import javax.imageio.ImageIO;

import lombok.Getter;
import lombok.SneakyThrows;

import pl.midatia.retention.Main;
import pl.midatia.retention.autosave.AutoSaveModel;
import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.calc.RiverRetentionResult;
import pl.midatia.retention.calc.SoilCalculator;
import pl.midatia.retention.calc.SoilRetentionResult;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.view.ProgressForm;
import pl.midatia.retention.view.SceneController;
import pl.midatia.retention.view.graphicedit.SoilGraphicEdit;
import pl.midatia.retention.view.util.SummaryFile;
import pl.midatia.retention.view.util.UIUtil;

public class SoilRetentionView extends BorderPane {
    /**
     * Selects the reservoir variant. It decides which autosaved values are loaded, how the table
     * and chart are built, and whether onShow may copy values from the river result.
     */
    @Getter private boolean isReservoir;
    private SoilGlobalValuesView global;
    private SoilCrossSectionTableView table;
    private SoilRetentionLineChart lineChart;
    private String title;
    /**
     * Set only by a calculation that ends without error. It stays null until the first success,
     * which the summary view checks, and a later failing run leaves the earlier value in place.
     */
    @Getter private SoilRetentionResult lastResult;
    
    public String getTitle() {
        return title;
    }

    /**
     * Expects at least one row in the table. For the reservoir variant, when the first row has
     * neither W nor Ws, both are copied from the river module's result if one exists, and the
     * table is refreshed so the copied values appear. A row that already has either value is left
     * as it is.
     */
    public void onShow() {
        SoilCrossSection firstCrossSection = table.getItems().get(0);
        if(isReservoir) {
            //ZBIORNIK RETENCYJNY
            //Jesli w pierwszym rekordzie brakuje wartosci Wss i Ws, a jest dostepny wynik wyliczen zbiornika korytowego,...
            if((firstCrossSection.getW()==null && firstCrossSection.getWs()==null)) {
                RiverRetentionResult riverResult = SceneController.getInstance().riverResult();
                if(riverResult != null) {
                    //...to pobieramy ze zbiornika korytowego Wss i Ws
                    firstCrossSection.setW(riverResult.getW());
                    firstCrossSection.setWs(riverResult.getWs());
                    table.refresh();
                }
            }
        }
    }
    
    public void init(AutoSaveModel autoSaveModel, String title, boolean isReservoir, SoilGlobalValues.WaterObjectType... availableWaterObjectTypes) {
        this.isReservoir = isReservoir;
        StackPane tableAndLineChartStackPane = new StackPane();
        //--- Nagłówek tabeli ---
        this.title = title;
        // The global values view is given the stack pane that later holds the table and chart;
        // that pane is filled further down, after the table exists.
        global = new SoilGlobalValuesView(tableAndLineChartStackPane, isReservoir, availableWaterObjectTypes);
        SoilGlobalValues soilGlobalValues = null;
        // With no autosave, the defaults take the first of availableWaterObjectTypes, so at least
        // one type must be passed in that case. Otherwise the global values and rows come from the
        // reservoir or non-reservoir part of the autosave model, according to isReservoir.
        if(autoSaveModel == null) {
            soilGlobalValues = SoilGlobalValues.builder()
                .waterObjectType(availableWaterObjectTypes[0])
                .alpha(new BigDecimal("0.333333333333333"))
                .qFactor(new BigDecimal("0.0"))
                .Wg(new BigDecimal("0.1"))
                .build();
        } else {
            soilGlobalValues = isReservoir ? autoSaveModel.getSoilReservoirGlobalValues() : autoSaveModel.getSoilGlobalValues();
        }
        global.setSoilGlobalValues(soilGlobalValues);
        
        Label tableTitleText = new Label("Tabela wartości wejściowych i wyników obliczeń retencji glebowo-gruntowej");
        tableTitleText.getStyleClass().add("table-title");
        Label tableTitle2ndLineText = new Label(SceneController.getInstance().getProjectName());
        BorderPane tableTitlePane = new BorderPane(tableTitleText);
        BorderPane tableTitle2ndLinePane = new BorderPane(tableTitle2ndLineText);

        // The menu actions read the table field only when clicked, so building the menu before the
        // table is created here does not matter.
        setTop(new VBox(menu(), tableTitlePane, tableTitle2ndLinePane, global));

        //--- Tabela ---
        table = new SoilCrossSectionTableView(isReservoir);
        table.setOnEditGraphically(this::onEditGraphically);

        //tutaj dodanie 10 pustych wierszy
        if(autoSaveModel == null) {
            int crossSectionNumber = 1;
            table.add(SoilCrossSection.builder()
                .givenOrCalculated(true)
                .special(false)
                .number(crossSectionNumber++)
                .x(BigDecimal.ZERO)
                .build());
            for(int i=0; i<9; i++) {
                table.add(SoilCrossSection.builder()
                    .givenOrCalculated(true)
                    .special(false)
                    .number(crossSectionNumber++)
                    .build());
            }
        } else {
            // Autosaved rows are added as they are, and no default rows are created.
            table.getItems().addAll(isReservoir ? autoSaveModel.getSoilReservoirCrossSections() : autoSaveModel.getSoilCrossSections());
        }
        lineChart = new SoilRetentionLineChart(isReservoir);

        StackPane lineChartStackPane = new StackPane();
        lineChartStackPane.getChildren().add(lineChart);

        tableAndLineChartStackPane.getChildren().add(new VBox(table, lineChartStackPane));
        table.setPane(lineChartStackPane);
        setCenter(tableAndLineChartStackPane);
    }

    /**
     * Hands the live table rows and the current global values object to the graphical editor. It
     * then refreshes the table so edited rows show, and passes the same global object back to the
     * global view so its fields are displayed again.
     */
    private void onEditGraphically() {
        SoilGlobalValues soilGlobalValues = global.getSoilGlobalValues();
        SoilGraphicEdit.editGraphically(table.getItems(), soilGlobalValues);
        table.refresh();
        global.setSoilGlobalValues(soilGlobalValues);
    }

    /**
     * Pasek menu widoku (przełączanie modułów i narzędzia główne)
     */
    private MenuBar menu() {
        Menu view = new Menu("Moduł");
        
        MenuItem switchRiverMenu = new MenuItem("Przełącz na korytową");
        switchRiverMenu.setOnAction((e) -> SceneController.getInstance().showRiver());

        MenuItem switchSoilRetentionMenu = new MenuItem("Przełącz na glebowo-gruntowa");
        switchSoilRetentionMenu.setOnAction((e) -> SceneController.getInstance().showSoil());
        
        MenuItem switchSoilReservoirRetentionMenu = new MenuItem("Przełącz na glebowo-gruntową zbiornikową");
        switchSoilReservoirRetentionMenu.setOnAction((e) -> SceneController.getInstance().showSoilReservoir());

        view.getItems().addAll(switchRiverMenu, switchSoilRetentionMenu, switchSoilReservoirRetentionMenu);

        Menu tools = new Menu("Narzędzia główne");
        MenuItem process = new MenuItem("Wylicz");
        MenuItem summary = new MenuItem("Podsumowanie");
        MenuItem calculateAdditionalCrossSections = new MenuItem("Dodaj automatycznie wyliczone przekroje");
        MenuItem deleteAdditionalCrossSections = new MenuItem("Usuń automatycznie wyliczone przekroje");
        MenuItem instruction = new MenuItem("Instrukcja");

        process.setOnAction((e) -> calculateAndDrawResults());
        summary.setOnAction((e) -> summaryView());
        calculateAdditionalCrossSections.setOnAction((e) -> table.calculateAdditionalCrossSections());
        deleteAdditionalCrossSections.setOnAction((e) -> table.deleteAdditionalCrossSections());
        instruction.setOnAction((e) -> SceneController.getInstance().showInstruction());
        
        tools.getItems().addAll(process, summary, calculateAdditionalCrossSections, deleteAdditionalCrossSections, instruction);

        MenuBar menuBar = new MenuBar();
        menuBar.getMenus().add(view);
        menuBar.getMenus().add(tools);

        return menuBar;
    }

    /**
     * Works on the live row list, so the chart draws the same rows the calculation used. The
     * callback runs only after the background task ends.
     */
    public void calculateAndDrawResults() {
        List<SoilCrossSection> input = table.getItems();
        SoilGlobalValues soilGlobalValues = global.getSoilGlobalValues();
        // On success the result is kept for the summary before the dialog opens. On error the
        // table is still refreshed, and any result kept from an earlier run stays in place.
        runCalculator(input, soilGlobalValues, (soilRetentionResult) -> {
            if (!soilRetentionResult.hasError()) {
                lastResult = soilRetentionResult;
                table.refresh();

                lineChart.draw(input, soilRetentionResult);

                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Wynik przetwarzania");
                alert.setHeaderText("Przetwarzanie zakończone pomyślnie.");

                alert.getDialogPane().getStylesheets().add("stylesheet.css");

                // Building the result view may throw CalculatorException; in that case an error
                // alert is shown instead of the result dialog.
                try {
                    ScrollPane scrollPane = new ScrollPane(new SoilRetentionResultView(soilRetentionResult));
                    scrollPane.setFitToWidth(true);

                    // For the RIVER_SECOND type the scroll pane is fixed at 80 percent of the
                    // primary screen's usable height, with the vertical bar always shown. For
                    // example, a 1000 px height gives 800 px.
                    if(soilGlobalValues.getWaterObjectType() == SoilGlobalValues.WaterObjectType.RIVER_SECOND) {
                        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
                        
                        scrollPane.setPrefHeight(visualBounds.getHeight() * 0.8);
                        scrollPane.setMaxHeight(visualBounds.getHeight() * 0.8);
                        scrollPane.setMinHeight(visualBounds.getHeight() * 0.8);
                        
                        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
                    }

                    alert.getDialogPane().setContent(scrollPane);
                    alert.showAndWait();
                } catch (CalculatorException e) {
                    UIUtil.showErrorAlert(e);
                }
            } else {
                table.refresh();
                UIUtil.showErrorAlert(soilRetentionResult.getCalculatorException());
            }
        });
    }

    /**
     * call runs on a new background thread. Exceptions are turned into error results, so the task
     * still ends as succeeded and the callback receives failures too. The calculator reports
     * progress as done out of total, and that drives the progress bar.
     */
    private void runCalculator(List<SoilCrossSection> input, SoilGlobalValues soilGlobalValues,
            Consumer<SoilRetentionResult> onCalcEndCallback) {
        ProgressForm progressForm = new ProgressForm();
        Task<SoilRetentionResult> task = new Task<SoilRetentionResult>() {
            @Override
            public SoilRetentionResult call() {
                try {
                    return 
                        SoilCalculator.calculate(
                            input,
                            soilGlobalValues,
                            (done, total) -> updateProgress(done, total));
                } catch (CalculatorException e) {
                    return SoilRetentionResult.error(e);
                } catch (Exception e) {
                    System.out.println("Error:" + e.getMessage());
                    return SoilRetentionResult.error(new CalculatorException(CalculatorException.UNKNOWN_ERROR));
                }
            }
        };

        progressForm.activateProgressBar(task);

        // Succeeded handlers run on the JavaFX application thread, so the callback may touch the
        // UI. The dialog is closed before the callback runs.
        task.setOnSucceeded(event -> {
            progressForm.getDialogStage().close();
            onCalcEndCallback.accept(task.getValue());
        });

        // The dialog is shown before the thread starts, so it is already open while the task runs.
        progressForm.getDialogStage().show();

        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Renders the summary synchronously on the UI thread. The progress dialog is closed in
     * finally, whatever the outcome.
     */
    private void summaryView() {

        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();

        ProgressForm progressForm = new ProgressForm();
        progressForm.getDialogStage().show();

        try {
            // Throws CalculatorException when no calculation has succeeded yet; that ends in an
            // error alert and no file is written.
            SoilSummaryView soilSummaryView = new SoilSummaryView(this);
            soilSummaryView.setMaxWidth(visualBounds.getWidth());
            soilSummaryView.setMinWidth(visualBounds.getWidth());
            soilSummaryView.setPrefWidth(visualBounds.getWidth());
            // Placing the view in a scene with the stylesheet lets its styles apply before the
            // snapshot is taken.
            Scene summaryScene = new Scene(soilSummaryView);
            summaryScene.getStylesheets().add("stylesheet.css");
            // Scale 2 doubles both dimensions of the image, so a summary 1920 px wide becomes a
            // PNG 3840 px wide.
            int scale = 2;
            SnapshotParameters snapshotParameters = new SnapshotParameters();
            snapshotParameters.setTransform(Transform.scale(scale, scale));
            WritableImage snapshot = soilSummaryView.snapshot(snapshotParameters, null);
            File summaryFile = SummaryFile.getSummaryFile();
            // createNewFile leaves an existing file untouched, and ImageIO then writes the PNG
            // into it.
            summaryFile.createNewFile();
            ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), "png", summaryFile);
            SceneController.getInstance().showSummary(summaryFile);
        } catch (CalculatorException e) {
            UIUtil.showErrorAlert(e);
        } catch (IOException exception) {
            UIUtil.showErrorAlert("Wystąpił błąd podczas generowanie zdjęcia podsumowania.");
            System.err.println("Error while exporting image: " + exception.getMessage());
        } finally {
            progressForm.getDialogStage().close();
        }
    }
    
    /**
     * Places the file in the directory that holds the application's code location. It is named
     * Podsumowanie_ followed by the current local date and time, with colons replaced by
     * underscores, so a time part such as 12:30:15 becomes 12_30_15. SneakyThrows lets a URI
     * conversion failure propagate without a throws clause.
     */
    @SneakyThrows
    public static File getSummaryFile() {
        String pathToJar = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            .getParent();
        return new File(pathToJar + File.separator + "Podsumowanie_"
            + LocalDateTime.now().toString().replace(':', '_') + ".png");
    }
    
    /**
     * Returns the table's live item list, so changes to it show in the table.
     */
    public List<SoilCrossSection> getCrossSections() {
        return table.getItems();
    }
    
    /**
     * Returns whatever global values object the global view currently holds.
     */
    public SoilGlobalValues getGlobal() {
        return global.getSoilGlobalValues();
    }
}
