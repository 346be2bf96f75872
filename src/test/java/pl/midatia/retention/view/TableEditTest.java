/*
 * Edits the river table of an empty model and its global fields through the view, checking what
 * each edit leaves in the row objects. A committed Q is copied into the empty row after it but not
 * past a row with its own value. A W typed by hand is flagged and then cleared by a later edit of
 * D. Starting an edit of the n column adds an image, and committing it removes that image again.
 * The Wc field holds a typed value at two decimals at most.
 */
package pl.midatia.retention.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.midatia.retention.FxTestSupport.bd;
import static pl.midatia.retention.FxTestSupport.commit;
import static pl.midatia.retention.FxTestSupport.find;
import static pl.midatia.retention.FxTestSupport.fx;
import static pl.midatia.retention.FxTestSupport.table;
import static pl.midatia.retention.FxTestSupport.textOf;
import static pl.midatia.retention.FxTestSupport.type;
import static pl.midatia.retention.FxTestSupport.typeKeys;

import java.util.List;

import javafx.event.Event;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

import pl.midatia.retention.FxTestSupport;
import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverGlobalValues;
import pl.midatia.retention.view.river.RiverRetentionView;

class TableEditTest {

    @Test
    void editsAreKeptAndFillLaterRowsAndATypedFirstWIsClearedByTheNextEdit() throws Exception {
        // A null model opens empty rows, so every value here comes from the edits below.
        RiverRetentionView river = FxTestSupport.openModules(null);
        TableView table = table(river);
        List<RiverCrossSection> rows = river.getCrossSections();

        commit(table, 1, "L", bd(200));
        commit(table, 2, "L", bd(400));
        commit(table, 2, "Q", bd(3));
        // Row 0's Q of 2 fills empty row 1, row 2 keeps its 3, and row 3, with no L, stays empty.
        commit(table, 0, "Q", bd(2));
        assertEquals(bd(200), rows.get(1).getL());
        assertEquals(bd(2), rows.get(0).getQ());
        assertEquals(bd(2), rows.get(1).getQ());
        assertEquals(bd(3), rows.get(2).getQ());
        assertNull(rows.get(3).getQ());

        commit(table, 0, "W", bd("100.9"));
        assertEquals(bd("100.9"), rows.get(0).getW());
        assertTrue(rows.get(0).isUserPutInW());
        // Editing D afterwards empties the W that was typed by hand.
        commit(table, 0, "D", bd(100));
        assertNull(rows.get(0).getW());

        TableColumn n = fx(() -> (TableColumn) table.getColumns().stream()
                .filter(c -> ((TableColumn) c).getText().equals("n")).findFirst().orElseThrow());
        int images = fx(() -> find(river, ImageView.class).size());
        fx(() -> {
            // Firing the edit-start event on the n column by hand adds one ImageView, counted
            // against the total taken before.
            Event.fireEvent(n, new TableColumn.CellEditEvent(table, new TablePosition(table, 0, n), TableColumn.editStartEvent(), null));
            return null;
        });
        assertEquals(images + 1, fx(() -> find(river, ImageView.class).size()));
        commit(table, 0, "n", bd("0.03"));
        // Committing n takes that image away again, bringing the count back.
        assertEquals(images, fx(() -> find(river, ImageView.class).size()));

        type(river, RiverGlobalValues.WcDescription, "0.1");
        // compareTo allows for the field storing 0.1 at a different scale.
        assertEquals(0, bd("0.1").compareTo(fx(() -> river.getGlobal().getWc())));

        typeKeys(river, RiverGlobalValues.WcDescription, "0.12345-6.7");
        // From "0.12345-6.7" the field ends as 0.12, two decimals.
        assertEquals("0.12", textOf(river, RiverGlobalValues.WcDescription));
    }
}
