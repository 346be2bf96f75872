/*
 * Snapshots the application state from the scene controller and writes it as JSON to backup.json
 * beside the code location. start runs loop every 15 seconds on one thread, first after 15
 * seconds. loop skips writing when the snapshot equals the last saved one, then keeps a deep copy
 * so later edits to live objects cannot change that baseline. read returns null when no backup
 * exists. stop can be called twice, from the hook and JavaFX, without harm.
 */
package pl.midatia.retention.autosave;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.Lombok;
import lombok.SneakyThrows;

import pl.midatia.retention.Main;
import pl.midatia.retention.view.SceneController;

public class AutoSave {
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private static AutoSaveModel lastSaved = null;
    private static ScheduledExecutorService executor;

    public static File getFile() {
        try {

            // The parent of the code source location is the folder holding the jar, so the backup
            // lands next to it.
            String pathToJar = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
            return new File(pathToJar + File.separator + "backup.json");
        } catch (Throwable ex) {
            throw Lombok.sneakyThrow(ex);
        }
    }

    @SneakyThrows
    public static void save(AutoSaveModel autoSaveModel) {
        File file = getFile();
        if (file.exists()) {
            file.delete();
        }
        objectMapper.writeValue(file, autoSaveModel);
    }

    @SneakyThrows
    public static AutoSaveModel read() {
        File file = getFile();
        if (!file.exists()) return null;
        return objectMapper.readValue(file, AutoSaveModel.class);
    }

    public static void start() {
        Runnable runnable = AutoSave::loop;
        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(runnable, 15, 15, TimeUnit.SECONDS);
    }

    public static void loop() {

        try {
            System.out.println("AutoSave.loop");

            AutoSaveModel autoSaveModel = SceneController.getInstance().prepareForBackup();
            if (autoSaveModel.equals(lastSaved)) {
                System.out.println("AutoSave.loop -> nothing to do.");
                return;
            }

            save(autoSaveModel);
            lastSaved = autoSaveModel.deepClone();
            System.out.println("AutoSave.loop -> saved.");

        } catch (Throwable e) {
            System.out.println("AutoSave.loop exception:[" + e.getMessage() + "]");
        }

    }

    public static void stop() {
        if (executor != null) {
            executor.shutdown();

        }
    }


}
