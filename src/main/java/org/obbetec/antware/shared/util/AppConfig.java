/*
 * Holds the settings as one lazily loaded instance. Each lookup checks the system properties
 * first, so a value given with -D or set at run time overrides the file.
 */
package org.obbetec.antware.shared.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The library's settings, read from app.properties on the classpath; a Java system property of
 * the same name takes precedence.
 */
public class AppConfig {

    private static AppConfig instance = null;

    private Properties properties = new Properties();

    private AppConfig() throws IOException {
        InputStream in = AppConfig.class.getResourceAsStream("/app.properties");
        // A missing app.properties is not an error: the settings stay empty, so lookups fall back
        // to system properties only and return null when neither has the name.
        if (in != null) {
            properties.load(in);
            in.close();
        }
    }

    /**
     * Returns the one instance, loading app.properties on the first call.
     */
    public static synchronized AppConfig getInstance() throws IOException {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Returns the system property of that name if set, else the value from app.properties.
     */
    public String getProperty(String pName) {
        return System.getProperty(pName, properties.getProperty(pName));
    }
}
