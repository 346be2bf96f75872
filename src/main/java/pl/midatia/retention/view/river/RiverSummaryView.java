/*
 * Builds the printable summary of a river calculation from a RiverRetentionView. It shows the
 * title, the project name, the global values, a table of the given-or-calculated sections, the
 * profile chart, the result grid and the operator's name, stacked vertically. It reads the view's
 * lastResult and throws CalculatorException when no calculation has been done.
 */
package pl.midatia.retention.view.river;

import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.NoArgsConstructor;

import pl.midatia.retention.calc.CalculatorException;
import pl.midatia.retention.calc.RiverRetentionResult;
import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.view.SceneController;

@NoArgsConstructor
public class RiverSummaryView extends VBox {

    public RiverSummaryView(RiverRetentionView view) throws CalculatorException {

        buildUI(view);
    }

    private void buildUI(RiverRetentionView view) throws CalculatorException {
        RiverRetentionResult riverRetentionResult = view.getLastResult();
        // Without a stored result, no summary is built and the caller gets the exception instead.
        if (riverRetentionResult == null) {
            throw new CalculatorException(CalculatorException.TO_GENERATE_SUMMARY_YOU_NEED_TO_CALCULATE_THE_RESULT);
        }
        Label tableTitleText = new Label("Tabela wartości wejściowych i wyników obliczeń retencji korytowej");
        tableTitleText.getStyleClass().add("table-title");
        Label tableTitle2ndLineText = new Label(SceneController.getInstance().getProjectName());
        BorderPane tableTitlePane = new BorderPane(tableTitleText);
        BorderPane tableTitle2ndLinePane = new BorderPane(tableTitle2ndLineText);

        RiverGlobalValuesView global = new RiverGlobalValuesView();
        global.setRiverGlobalValues(view.getGlobal());

        RiverCrossSectionTableView table = new RiverCrossSectionTableView();
        // Only given-or-calculated sections appear in the table, while the chart below receives
        // every section and applies its own filter on filled-in sections with a length.
        table.getItems().addAll(
                view.getCrossSections()
                        .stream()
                        .filter(RiverCrossSection::isGivenOrCalculated)
                        .collect(Collectors.toList()));
        // Every row is expanded so that nothing is cut off when the summary is snapshotted to an
        // image.
        table.showAllRows();

        RiverRetentionLineChart lineChart = new RiverRetentionLineChart();
        lineChart.draw(view.getCrossSections(), riverRetentionResult);

        RiverRetentionResultView riverRetentionResultView = new RiverRetentionResultView(riverRetentionResult);

        // The label and the operator's name sit in separate right-aligned panes, so they appear on
        // two lines at the right edge.
        BorderPane operatorNamePaneLabel = new BorderPane();
        operatorNamePaneLabel.setRight(new Text("Imię i nazwisko obliczającego:"));

        BorderPane operatorNamePane = new BorderPane();
        operatorNamePane.setRight(new Text(SceneController.getInstance().getOperatorName()));

        getChildren().addAll(
                tableTitlePane,
                tableTitle2ndLinePane,
                global,
                table,
                lineChart,
                riverRetentionResultView,
                operatorNamePaneLabel,
                operatorNamePane
        );
    }
}
