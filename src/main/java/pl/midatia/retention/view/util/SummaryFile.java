/*
 * Builds a unique PNG path in the system temp directory, named from the current time.
 */
package pl.midatia.retention.view.util;

import java.io.File;
import java.time.LocalDateTime;

public class SummaryFile {

    public static File getSummaryFile() {
        String tempDir = System.getProperty("java.io.tmpdir");
        // Colons become underscores, so 12:30:05 becomes 12_30_05 in the file name.
        return new File(tempDir + File.separator + "Podsumowanie_" + LocalDateTime.now().toString().replace(':', '_') + ".png");
    }
}
