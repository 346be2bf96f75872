package pl.midatia.retention.view.util;

import java.util.Properties;

import lombok.SneakyThrows;

public class VersionUtil {
    @SneakyThrows
    public static String version() {
        Properties properties = new Properties();
        properties.load(VersionUtil.class.getClassLoader().getResourceAsStream("version.properties"));
        return properties.getProperty("version");
    }
}
