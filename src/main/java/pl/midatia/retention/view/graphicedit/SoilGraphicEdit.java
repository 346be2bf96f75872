/*
 * Shows one dialog that lays soil cross-sections out left to right. The first qualifying section
 * gets a first panel, each following section gets a middle panel, and a last panel is built from
 * the global values. The panels are chained: each panel's next-section-changed callback is the
 * update method of the panel to its right. On "Zapisz", values are read from every panel and
 * written back into the matching SoilCrossSection.
 */
package pl.midatia.retention.view.graphicedit;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilCrossSectionGraphicEdit;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.view.graphicedit.elements.FirstCrossSectionGraphicEdit;
import pl.midatia.retention.view.graphicedit.elements.LastCrossSectionGraphicEdit;
import pl.midatia.retention.view.graphicedit.elements.MiddleCrossSectionGraphicEdit;

public class SoilGraphicEdit {

    public static void editGraphically(List<SoilCrossSection> soilCrossSections, SoilGlobalValues soilGlobalValues) {
        // Only sections that are given or calculated and have something filled in are edited. With
        // none of them, the method returns without showing a dialog.
        List<SoilCrossSection> crossSectionsToEdit = soilCrossSections.stream()
                .filter(s -> s.isGivenOrCalculated() && s.hasAnythingFilledIn())
                .collect(Collectors.toList());
        if (crossSectionsToEdit.size() < 1) {
            return;
        }

        var dialog = new Dialog<Void>();
        dialog.setTitle("Edytuj graficznie profile");
        ButtonType savePressed = new ButtonType("Zapisz", ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelPressed = new ButtonType("Anuluj", ButtonBar.ButtonData.CANCEL_CLOSE);
        DialogPane dialogPane = dialog.getDialogPane();
        dialogPane.getButtonTypes().addAll(savePressed, cancelPressed);

        // The panels start at x=25, y=100. Each panel's width is read right after construction to
        // position the next one.
        var firstCrossSectionGraphicEdit = new FirstCrossSectionGraphicEdit(25, 100, crossSectionsToEdit.get(0));
        dialogPane.getChildren().add(firstCrossSectionGraphicEdit);

        double currentX = 25 + firstCrossSectionGraphicEdit.getWidth();
        List<MiddleCrossSectionGraphicEdit> middleCrossSectionGraphicEdits = new ArrayList<>();

        if (crossSectionsToEdit.size() > 1) {
            // With three qualifying sections, middle panels get indices 0 and 1 for list positions
            // 1 and 2, and the last panel gets index 2. Each new middle panel is linked before it
            // is appended, so get(size - 1) still returns the previous middle panel.
            for (int i = 1; i < crossSectionsToEdit.size(); i++) {
                SoilCrossSection section = crossSectionsToEdit.get(i);
                var middleCrossSectionGraphicEdit = new MiddleCrossSectionGraphicEdit(currentX, 100, i - 1, section);
                if (i == 1) {
                    firstCrossSectionGraphicEdit.setNextCrossSectionChangedCallback(middleCrossSectionGraphicEdit::update);
                } else {
                    middleCrossSectionGraphicEdits.get(middleCrossSectionGraphicEdits.size() - 1).setNextCrossSectionChangedCallback(middleCrossSectionGraphicEdit::update);
                }
                currentX += middleCrossSectionGraphicEdit.getWidth();
                middleCrossSectionGraphicEdits.add(middleCrossSectionGraphicEdit);
                dialogPane.getChildren().add(middleCrossSectionGraphicEdit);
            }
        }

        // The last panel takes the global values rather than a section, with index size - 1.
        var lastCrossSectionGraphicEdit = new LastCrossSectionGraphicEdit(currentX, 100, crossSectionsToEdit.size() - 1, soilGlobalValues);
        dialogPane.getChildren().add(lastCrossSectionGraphicEdit);
        currentX += lastCrossSectionGraphicEdit.getWidth();

        // The width is the sum of the panel widths plus a 25px margin on each side. The height is
        // fixed at 550.
        dialogPane.setMinSize(currentX + 25, 550);
        dialogPane.setMaxSize(currentX + 25, 550);
        dialogPane.setPrefSize(currentX + 25, 550);

        // Edits are written back inside the converter, when a button is pressed. The first panel's
        // values go to section 0, and middle panel i - 1 goes to section i. The converter always
        // returns null, so the dialog result stays empty.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == savePressed) {
                SoilCrossSectionGraphicEdit firstCrossSection = firstCrossSectionGraphicEdit.getValues();
                List<SoilCrossSectionGraphicEdit> middleSections = middleCrossSectionGraphicEdits.stream()
                        .map(MiddleCrossSectionGraphicEdit::getValues)
                        .collect(Collectors.toList());
                crossSectionsToEdit.get(0).updateAfterEdit(firstCrossSection);
                for (int i = 1; i < crossSectionsToEdit.size(); i++) {
                    SoilCrossSection section = crossSectionsToEdit.get(i);
                    section.updateAfterEdit(middleSections.get(i - 1));
                }
                lastCrossSectionGraphicEdit.getValues();
            }
            return null;
        });

        dialog.showAndWait();
    }

}
