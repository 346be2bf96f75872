/*
 * Checks the backup cycle. AutoSave.loop writes the file when the data have changed since the last
 * save and writes nothing when they have not. The saved model then survives a restart: the welcome
 * screen comes back pre-filled, and the modules rebuild the same model.
 */
package pl.midatia.retention.autosave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.find;
import static pl.midatia.retention.FxTestSupport.fx;

import java.io.File;
import java.util.List;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pl.midatia.retention.FxTestSupport;
import pl.midatia.retention.MainJavaFx;
import pl.midatia.retention.view.SceneController;

class AutoSaveTest {
    /**
     * Deleted after each test, so a backup left by one test cannot be read by the next.
     */
    private final File backup = AutoSave.getFile();

    @AfterEach
    void removeBackup() {
        backup.delete();
    }

    @Test
    void backupIsWrittenWhenTheDataChangedAndTheNextStartRestoresIt() throws Exception {
        backup.delete();
        FxTestSupport.openModules(FxTestSupport.sampleModel());

        AutoSave.loop();
        assertTrue(backup.exists());
        // Deleted without any change to the data, so the second loop has to leave it absent.
        backup.delete();
        AutoSave.loop();
        assertFalse(backup.exists());

        fx(() -> {
            // Changing one value in the first section is enough for the next loop to write again.
            SceneController.getInstance().getRiverCrossSections().get(0).setTl(bd("102.75"));
            return null;
        });
        AutoSave.loop();
        assertTrue(backup.exists());
        AutoSaveModel saved = fx(() -> SceneController.getInstance().prepareForBackup());
        assertEquals(saved, AutoSave.read());

        List<TextField> names = fx(() -> {
            // Calling init again rebuilds the welcome screen, and its first two text fields are
            // expected to be filled from the backup.
            SceneController.getInstance().init(new MainJavaFx().getHostServices());
            return find(SceneController.getInstance().getStage().getScene().getRoot(), TextField.class);
        });
        assertEquals("Jaz na Potoku", names.get(0).getText());
        assertEquals("Jan Kowalski", names.get(1).getText());
        FxTestSupport.openModules(AutoSave.read());
        assertEquals(saved, fx(() -> SceneController.getInstance().prepareForBackup()));
    }
}
