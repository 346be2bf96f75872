/*
 * Checks that the "Podsumowanie" summary is refused before a calculation and afterwards is written
 * as a large picture file. New summary files are found by listing the system temp directory before
 * and after the menu action and keeping the difference. Each file found is deleted, so later runs
 * start from a directory without it.
 */
package pl.midatia.retention.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.clickLater;
import static pl.midatia.retention.FxTestSupport.closeDialog;
import static pl.midatia.retention.FxTestSupport.fx;
import static pl.midatia.retention.FxTestSupport.menuItem;
import static pl.midatia.retention.FxTestSupport.show;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.scene.Parent;

import org.junit.jupiter.api.Test;

import pl.midatia.retention.FxTestSupport;
import pl.midatia.retention.view.river.RiverRetentionView;
import pl.midatia.retention.view.soil.SoilRetentionView;

class SummaryTest {

    /**
     * Lists files in java.io.tmpdir whose names begin with "Podsumowanie_".
     */
    private static List<File> summaries() {
        File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("Podsumowanie_"));
        return Arrays.stream(files).collect(Collectors.toList());
    }

    /**
     * Fires the summary menu item and takes the difference of two listings, so exactly one new
     * file must appear; any other count fails the test.
     */
    private static File summary(Parent view) throws Exception {
        List<File> before = summaries();
        fx(() -> {
            menuItem(view, "Podsumowanie").fire();
            return null;
        });
        List<File> written = summaries();
        written.removeAll(before);
        assertEquals(1, written.size());
        return written.get(0);
    }

    @Test
    void summaryNeedsACalculationThenWritesAPicture() throws Exception {
        RiverRetentionView river = FxTestSupport.openModules(FxTestSupport.sampleModel());
        // Pressing the summary button before any calculation only shows this message.
        clickLater(river, "Podsumowanie");
        assertEquals("Aby wygenerować podsumowanie należy najpierw wyliczyć.", closeDialog());

        clickLater(river, "Wylicz");
        closeDialog();
        // A row typed after an empty row, still without its distance.
        river.getCrossSections().get(10).setD(bd(103));
        File riverSummary = summary(river);
        BufferedImage picture = ImageIO.read(riverSummary);
        // Both sides of the river summary picture must be over 1000 pixels.
        assertTrue(picture.getWidth() > 1000 && picture.getHeight() > 1000);
        riverSummary.delete();

        SoilRetentionView soil = show("Przełącz na glebowo-gruntowa");
        clickLater(soil, "Wylicz");
        closeDialog();
        // Editing row 8 after calculating must not stop the soil summary from being written.
        soil.getCrossSections().get(8).setT(bd(106));
        File soilSummary = summary(soil);
        assertTrue(ImageIO.read(soilSummary).getHeight() > 1000);
        soilSummary.delete();
    }
}
