/*
 * Drives the JavaFX application from test threads by running every UI step as a FutureTask on the
 * FX application thread and waiting for it. A static flag guards toolkit startup, so all test
 * classes share one stage and the SceneController singleton. Navigation helpers find menus,
 * dialogs, tables and tooltipped text fields by walking the scene graph. The builders at the end
 * create filled model rows for the river and soil modules and a complete AutoSaveModel from them.
 */
package pl.midatia.retention;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import pl.midatia.retention.autosave.AutoSave;
import pl.midatia.retention.autosave.AutoSaveModel;
import pl.midatia.retention.model.RiverCrossSection;
import pl.midatia.retention.model.RiverGlobalValues;
import pl.midatia.retention.model.SoilCrossSection;
import pl.midatia.retention.model.SoilGlobalValues;
import pl.midatia.retention.model.SoilGlobalValues.WaterObjectType;
import pl.midatia.retention.view.SceneController;
import pl.midatia.retention.view.river.RiverRetentionView;
import pl.midatia.retention.view.util.EnumIconComboBox;

/**
 * Starts the JavaFX toolkit once, opens the welcome screen the way MainJavaFx does, and offers the
 * steps a user takes: open the modules, show one, pick a menu item, answer a dialog.
 */
public final class FxTestSupport {
    /**
     * Set only once the welcome screen is shown, and start is synchronized, because
     * Platform.startup throws IllegalStateException when the toolkit is already running.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Numbers formatted into the messages that tests compare as text then use a decimal point.
        Locale.setDefault(Locale.US);
        // Without this, closing the last open window, such as a dialog, would shut the toolkit
        // down for the tests that follow.
        Platform.setImplicitExit(false);
        // The toolkit only has to be running here; the stage itself is built below on the FX
        // thread.
        Platform.startup(() -> { });
        fx(() -> {
            Stage stage = new Stage();
            SceneController.getInstance().setStage(stage);
            SceneController.getInstance().init(new MainJavaFx().getHostServices());
            stage.show();
            return null;
        });
        started = true;
    }

    /**
     * Blocks the calling thread for at most 120 s. An exception from the callable arrives as
     * ExecutionException, and a timeout as TimeoutException. Called on the FX thread itself, it
     * would wait out the full timeout, because the queued task cannot run while that thread is
     * blocked.
     */
    public static <T> T fx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(120, TimeUnit.SECONDS);
    }

    /** Builds the three modules as "Otwórz aplikację" does, without the 15 s autosave timer. */
    public static RiverRetentionView openModules(AutoSaveModel model) throws Exception {
        // start returns at once after the first call, so any test may call openModules, in any
        // order.
        start();
        fx(() -> {
            SceneController.getInstance().setProjectName("Jaz na Potoku");
            SceneController.getInstance().setOperatorName("Jan Kowalski");
            SceneController.getInstance().initTheRest(model);
            // Stopped straight after initTheRest, so a backup is written only when a test calls
            // AutoSave.loop itself.
            AutoSave.stop();
            SceneController.getInstance().showRiver();
            return null;
        });
        // Read in a separate fx call, after showRiver has replaced the scene root.
        return root();
    }

    /** The view on screen. */
    public static <T extends Parent> T root() throws Exception {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment, not here.
        return fx(() -> (T) SceneController.getInstance().getStage().getScene().getRoot());
    }

    /** Shows a module through the "Moduł" menu item of the module on screen and returns it. */
    public static <T extends Parent> T show(String moduleMenuItem) throws Exception {
        // Taken before firing, because the menu item belongs to the view that is about to be
        // replaced.
        Parent current = root();
        fx(() -> {
            menuItem(current, moduleMenuItem).fire();
            return null;
        });
        return root();
    }

    public static MenuItem menuItem(Parent view, String text) {
        // Expects a BorderPane whose top is a VBox with the MenuBar as its first child; any other
        // layout throws ClassCastException. Only the direct items of each menu are searched, and
        // the first item with equal text wins.
        MenuBar menuBar = (MenuBar) ((VBox) ((BorderPane) view).getTop()).getChildren().get(0);
        for (Menu menu : menuBar.getMenus()) {
            for (MenuItem item : menu.getItems()) {
                if (item.getText().equals(text)) {
                    return item;
                }
            }
        }
        throw new AssertionError("No menu item " + text);
    }

    /** Fires a menu item without waiting, for actions that open a dialog and wait for it. */
    public static void clickLater(Parent view, String menuItemText) {
        // Not wrapped in fx, because a handler that calls showAndWait would keep the FutureTask
        // from finishing until the dialog closes, and the test thread has to stay free to answer
        // it.
        Platform.runLater(() -> menuItem(view, menuItemText).fire());
    }

    /** Waits for the next dialog window on screen. */
    public static DialogPane dialog() throws Exception {
        // Polls every 100 ms for up to 180 s.
        long end = System.currentTimeMillis() + 180_000;
        while (System.currentTimeMillis() < end) {
            // Each poll reads the window list on the FX thread and takes the first showing window
            // whose root is a DialogPane, so with several dialogs open the choice follows
            // Window.getWindows order.
            DialogPane pane = fx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot())
                    .findFirst().orElse(null));
            if (pane != null) {
                return pane;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog was shown");
    }

    /** Presses the dialog's button with this text, or its first button for null. */
    public static void press(DialogPane pane, String buttonText) throws Exception {
        fx(() -> {
            // With null text the first button type is taken. An unknown text throws
            // NoSuchElementException inside fx, which reaches the caller as ExecutionException.
            ButtonType type = pane.getButtonTypes().stream()
                    .filter(b -> buttonText == null || b.getText().equals(buttonText))
                    .findFirst().orElseThrow();
            ((Button) pane.lookupButton(type)).fire();
            return null;
        });
        // The code after showAndWait runs once the dialog's nested event loop has ended.
        fx(() -> null);
    }

    /** Reads the dialog's texts and closes it with its first button. */
    public static String closeDialog() throws Exception {
        DialogPane pane = dialog();
        // The texts are read while the pane is still showing, before press closes it.
        String texts = fx(() -> texts(pane.getContent()));
        press(pane, null);
        return texts;
    }

    private static String texts(Node node) {
        List<String> result = new ArrayList<>();
        collectTexts(node, result);
        // Each text is trimmed and the texts are joined with "|", so a label "A " followed by a
        // text " B" gives "A|B".
        return result.stream().map(String::trim).collect(Collectors.joining("|"));
    }

    private static void collectTexts(Node node, List<String> result) {
        // A Labeled contributes its own text and its children are skipped, so the Text node inside
        // its skin is not counted a second time.
        if (node instanceof Labeled) {
            result.add(((Labeled) node).getText());
        } else if (node instanceof Text) {
            result.add(((Text) node).getText());
        }
        if (node instanceof Parent && !(node instanceof Labeled)) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collectTexts(child, result);
            }
        }
    }

    /**
     * Depth-first and pre-order: a node comes before its descendants, and children follow scene
     * order, so index 0 is the first match in that walk.
     */
    public static <T extends Node> List<T> find(Node root, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
                result.addAll(find(child, type));
            }
        }
        return result;
    }

    public static TableView<?> table(Parent view) {
        // Takes the first TableView in the walk and throws IndexOutOfBoundsException when the view
        // has none.
        return find(view, TableView.class).get(0);
    }

    /** Commits a typed cell value the way a table cell does when the user presses Enter. */
    public static void commit(TableView table, int row, String columnText, Object value) throws Exception {
        // Fires the edit-commit event at the column directly, so the column's commit handler runs
        // with the value as if an editor had committed it; no cell is put into edit mode.
        fx(() -> {
            TableColumn column = (TableColumn) table.getColumns().stream()
                    .filter(c -> ((TableColumn) c).getText().equals(columnText)).findFirst().orElseThrow();
            Event.fireEvent(column, new TableColumn.CellEditEvent(table, new TablePosition(table, row, column),
                    TableColumn.editCommitEvent(), value));
            return null;
        });
    }

    /** Selects a row, right-clicks the table and picks "Edytuj graficznie"; the dialog stays open. */
    public static void editGraphically(Parent view, int row) throws Exception {
        TableView<?> table = table(view);
        MenuItem item = fx(() -> {
            table.getSelectionModel().select(row);
            // The boolean arguments leave all modifier keys up, mark the secondary button as held,
            // and flag the event as a popup trigger that is still since the press, so handlers
            // that test either the button or isPopupTrigger see a right-click.
            Event.fireEvent(table, new MouseEvent(MouseEvent.MOUSE_CLICKED, 10, 10, 10, 10, MouseButton.SECONDARY, 1,
                    false, false, false, false, false, false, true, false, true, true, null));
            // The context menu has to be showing right after the event, within the same FX call.
            // It is hidden again so it does not stay on screen, and its first item is returned.
            ContextMenu menu = (ContextMenu) Window.getWindows().stream()
                    .filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().orElseThrow();
            menu.hide();
            return menu.getItems().get(0);
        });
        assertEquals("Edytuj graficznie", item.getText());
        // Fired later and not inside fx, because the item opens a dialog that waits; the caller
        // then uses dialog().
        Platform.runLater(item::fire);
    }

    private static TextField field(Node root, String tooltip) {
        // Matches on exact tooltip text and skips fields that have no tooltip; when no field
        // matches, NoSuchElementException is thrown.
        return find(root, TextField.class).stream()
                .filter(f -> f.getTooltip() != null && f.getTooltip().getText().equals(tooltip))
                .findFirst().orElseThrow();
    }

    /** Types into the field whose tooltip is the given description. */
    public static void type(Node root, String tooltip, String text) throws Exception {
        fx(() -> {
            field(root, tooltip).setText(text);
            return null;
        });
    }

    /** Types key by key into an emptied field, each key going in where a typed one would. */
    public static void typeKeys(Node root, String tooltip, String keys) throws Exception {
        fx(() -> {
            TextField field = field(root, tooltip);
            field.clear();
            for (char key : keys.toCharArray()) {
                // end() puts the caret after the last character and clears any selection, so each
                // key is appended even if a listener changed the text in between; the keys "1.5"
                // build "1", then "1.", then "1.5".
                field.end();
                field.replaceSelection(String.valueOf(key));
            }
            return null;
        });
    }

    public static String textOf(Node root, String tooltip) throws Exception {
        return fx(() -> field(root, tooltip).getText());
    }

    public static void chooseType(Parent view, WaterObjectType type) throws Exception {
        fx(() -> {
            // Sets the value on the first EnumIconComboBox found in the view.
            find(view, EnumIconComboBox.class).get(0).setObjectValue(type);
            return null;
        });
    }

    public static BigDecimal bd(Object value) {
        // Goes through String.valueOf, so an int gives an exact value of scale 0 (bd(200 * 3) is
        // 600) and a string keeps its written scale ("0.30" has scale 2); null becomes "null" and
        // throws NumberFormatException.
        return new BigDecimal(String.valueOf(value));
    }

    /** The river of the build issue: 8 sections 200 m apart, the bed rising 0.2 m each. */
    public static List<RiverCrossSection> riverSections(int filled) {
        List<RiverCrossSection> result = new ArrayList<>();
        // Always 16 rows, the same number the river module shows. Rows at or past filled keep only
        // their number and the givenOrCalculated flag.
        for (int i = 0; i < 16; i++) {
            RiverCrossSection section = RiverCrossSection.builder().givenOrCalculated(true).number(i + 1).build();
            // Row 0 gets L 0 and Ws even when filled is 0.
            if (i == 0) {
                section.setL(BigDecimal.ZERO);
                section.setWs(bd("101.5"));
            }
            if (i < filled) {
                // Section i lies 200·i m from the structure with bed level D = 100 + 0.2·i, so
                // section 3 lies at 600 m with D 100.6.
                section.setL(bd(200 * i));
                section.setD(bd("100").add(bd("0.2").multiply(bd(i))));
                section.setQ(bd(2));
                section.setB1(bd(2));
                section.setB2(bd(10));
                section.setM1(bd(1));
                section.setM2(bd(2));
                section.setM3(bd(3));
                section.setH1(bd(1));
                section.setH2(bd(2));
                section.setN(bd("0.03"));
            }
            result.add(section);
        }
        return result;
    }

    /** The profiles of the soil issue; rows after them are left empty up to the given size. */
    public static List<SoilCrossSection> soilSections(int size) {
        // Six profiles: terrain T rises from 102 to 105 while x runs from 0 to 400 m. Size must be
        // at least 1, because row 0 receives Ws and W below.
        String[] x = {"0", "20", "50", "100", "200", "400"};
        String[] t = {"102", "102.5", "103", "103.5", "104", "105"};
        List<SoilCrossSection> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            SoilCrossSection section = SoilCrossSection.builder().givenOrCalculated(true).number(i + 1).build();
            if (i < x.length) {
                section.setX(bd(x[i]));
                section.setT(bd(t[i]));
                section.setP(bd(95));
                section.setK(bd(5));
                section.setNMax(bd("0.3"));
                section.setZMin(bd("0.5"));
                section.setZp(bd("1.5"));
            }
            result.add(section);
        }
        result.get(0).setWs(bd("101.5"));
        result.get(0).setW(bd("100.9"));
        return result;
    }

    public static SoilGlobalValues soilGlobal(WaterObjectType type) {
        // Reservoir types get an area azb of 2 and Wg 0.1; other types get no area and Wg 0.3.
        return SoilGlobalValues.builder()
                .waterObjectType(type)
                .alpha(bd("0.333333333333333"))
                .azb(type.isReservoir() ? bd(2) : null)
                .L(bd(500))
                .q(bd(3))
                .qFactor(bd("0.5"))
                .Wg(bd(type.isReservoir() ? "0.1" : "0.3"))
                .build();
    }

    /**
     * Every module is filled: 8 of the 16 river rows, and for both soil modules 10 rows of which
     * the first 6 are profiles, one module of the plain soil type and one of the second reservoir
     * type.
     */
    public static AutoSaveModel sampleModel() {
        return AutoSaveModel.builder()
                .projectName("Jaz na Potoku")
                .operatorName("Jan Kowalski")
                .riverCrossSections(riverSections(8))
                .riverGlobalValues(RiverGlobalValues.builder().Wc(bd("0.05")).build())
                .soilCrossSections(soilSections(10))
                .soilGlobalValues(soilGlobal(WaterObjectType.SOIL))
                .soilReservoirCrossSections(soilSections(10))
                .soilReservoirGlobalValues(soilGlobal(WaterObjectType.RESERVOIR_SECOND))
                .build();
    }
}
