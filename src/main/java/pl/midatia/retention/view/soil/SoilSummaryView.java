/*
 * Builds a static summary layout of the soil retention screen from a SoilRetentionView's last
 * successful result. It stacks the titles, the global values, the input table, the chart, the
 * result details and the operator's name. It refuses to build when no result has been calculated.
 */
package pl.midatia.retention.view.soil;

import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.NoArgsConstructor;

import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.calc.SoilRetentionResult;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.view.SceneController;

@NoArgsConstructor
public class SoilSummaryView extends VBox {
    public SoilSummaryView(SoilRetentionView view) throws CalculatorException {
        buildUI(view);
    }
    
    /**
     * Throws before any node is created when the source view has no kept result.
     */
    private void buildUI(SoilRetentionView view) throws CalculatorException {
        SoilRetentionResult soilRetentionResult = view.getLastResult();
        if(soilRetentionResult == null) {
            throw new CalculatorException(CalculatorException.TO_GENERATE_SUMMARY_YOU_NEED_TO_CALCULATE_THE_RESULT);
        }
        
        boolean isReservoir = view.isReservoir();
        
        Label tableTitleText = new Label("Tabela wartości wejściowych i wyników obliczeń retencji glebowo-gruntowej");
        tableTitleText.getStyleClass().add("table-title");
        Label tableTitle2ndLineText = new Label(SceneController.getInstance().getProjectName());
        BorderPane tableTitlePane = new BorderPane(tableTitleText);
        BorderPane tableTitle2ndLinePane = new BorderPane(tableTitle2ndLineText);
        
        // No surrounding pane is passed and every water object type is allowed, so whichever type
        // the source view holds can be shown.
        SoilGlobalValuesView global = new SoilGlobalValuesView(null, isReservoir, SoilGlobalValues.WaterObjectType.values());
        global.setSoilGlobalValues(view.getGlobal());
        
        SoilCrossSectionTableView table = new SoilCrossSectionTableView(isReservoir);
        // The table keeps only rows marked given or calculated and shows all rows at once, while
        // the chart below is drawn from the full row list.
        table.getItems().addAll(view.getCrossSections().stream().filter(SoilCrossSection::isGivenOrCalculated).collect(Collectors.toList()));
        table.showAllRows();
        
        SoilRetentionLineChart lineChart = new SoilRetentionLineChart(isReservoir);
        lineChart.draw(view.getCrossSections(), soilRetentionResult);
        
        SoilRetentionResultView soilRetentionResultView = new SoilRetentionResultView(soilRetentionResult);
        
        // The operator label and the operator's name each sit right-aligned on their own line at
        // the bottom of the summary.
        BorderPane operatorNamePaneLabel = new BorderPane();
        Text operatorNameLabel = new Text("Imię i nazwisko obliczającego:");
        operatorNamePaneLabel.setRight(operatorNameLabel);

        BorderPane operatorNamePane = new BorderPane();
        Text operatorName = new Text(SceneController.getInstance().getOperatorName());
        operatorNamePane.setRight(operatorName);
        
        getChildren().addAll(
            tableTitlePane,
            tableTitle2ndLinePane,
            global,
            table,
            lineChart,
            soilRetentionResultView,
            operatorNamePaneLabel,
            operatorNamePane);
    }
}
