/*
 * Drives the welcome screen as a user would: open fills the project and operator fields, presses
 * "Otwórz aplikację" and, when a name is empty, reads and closes the warning dialog. One test
 * checks that each empty name is refused and the welcome view stays on screen. The other checks
 * that a valid start shows the river module, from which the menu switches to both soil modules and
 * back to the river.
 */
package pl.midatia.retention.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static pl.midatia.retention.FxTestSupport.closeDialog;
import static pl.midatia.retention.FxTestSupport.find;
import static pl.midatia.retention.FxTestSupport.fx;
import static pl.midatia.retention.FxTestSupport.show;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import pl.midatia.retention.FxTestSupport;
import pl.midatia.retention.MainJavaFx;
import pl.midatia.retention.autosave.AutoSave;
import pl.midatia.retention.view.river.RiverRetentionView;
import pl.midatia.retention.view.soil.SoilRetentionView;

class OpenModulesTest {

    private String open(String projectName, String operatorName) throws Exception {
        FxTestSupport.start();
        Button open = fx(() -> {
            // Calling init rebuilds the welcome screen, so each call starts from new fields. The
            // first field takes the project name, the second the operator name.
            SceneController.getInstance().init(new MainJavaFx().getHostServices());
            Parent welcome = SceneController.getInstance().getStage().getScene().getRoot();
            List<TextField> fields = find(welcome, TextField.class);
            fields.get(0).setText(projectName);
            fields.get(1).setText(operatorName);
            return find(welcome, Button.class).stream()
                    .filter(b -> b.getText().equals("Otwórz aplikację")).findFirst().orElseThrow();
        });
        // Fired later and outside fx, because an empty name opens a dialog that waits, and that
        // would block fx until its timeout.
        Platform.runLater(open::fire);
        // Returns the dialog texts only when a name is empty; otherwise it returns null and the
        // modules are on screen.
        return projectName.isEmpty() || operatorName.isEmpty() ? closeDialog() : null;
    }

    @Test
    void emptyNamesAreRefused() throws Exception {
        assertEquals("Proszę wypełnić nazwę przedsięwzięcia.", open("", "Jan Kowalski"));
        assertEquals("Proszę wpisać imię i nazwisko obliczającego.", open("Jaz na Potoku", ""));
        assertInstanceOf(WelcomeView.class, FxTestSupport.root());
    }

    @Test
    void openingShowsTheRiverModuleAndTheMenuSwitchesModules() throws Exception {
        open("Jaz na Potoku", "Jan Kowalski");
        Parent river = FxTestSupport.root();
        // Stops the autosave timer started by a real open, so no backup is written during the rest
        // of the test.
        AutoSave.stop();
        assertInstanceOf(RiverRetentionView.class, river);
        assertEquals("Retencja korytowa", fx(() -> SceneController.getInstance().getStage().getTitle()));
        // The river module holds 16 rows; each soil module below holds 10.
        assertEquals(16, fx(() -> ((RiverRetentionView) river).getCrossSections().size()));

        SoilRetentionView soil = show("Przełącz na glebowo-gruntowa");
        assertEquals("Retencja glebowo-gruntowa", fx(() -> SceneController.getInstance().getStage().getTitle()));
        assertEquals(10, fx(() -> soil.getCrossSections().size()));

        SoilRetentionView reservoir = show("Przełącz na glebowo-gruntową zbiornikową");
        assertEquals("Retencja glebowo-gruntowa tylko ze zbiornikiem", fx(() -> SceneController.getInstance().getStage().getTitle()));
        // The third module is the soil view in reservoir mode.
        assertEquals(true, reservoir.isReservoir());

        assertInstanceOf(RiverRetentionView.class, show("Przełącz na korytową"));
    }
}
