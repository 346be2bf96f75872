/*
 * Reads the "version" property from the classpath resource version.properties on every call.
 */
package pl.midatia.retention.view.util;

import java.io.InputStream;
import java.util.Properties;

import lombok.SneakyThrows;

public class VersionUtil {
    /**
     * Any IOException is rethrown unchecked. A missing resource makes load fail, and a missing key
     * returns null.
     */
    @SneakyThrows
    public static String version() {
        Properties properties = new Properties();
        try (InputStream in = VersionUtil.class.getClassLoader().getResourceAsStream("version.properties")) {
            properties.load(in);
        }
        return properties.getProperty("version");
    }
}
