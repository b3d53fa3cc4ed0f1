package com.melmelin.util;

import java.io.IOException;

/**
 * A key/value store for the user's preferences.
 */
public interface PreferenceManager {

    public String getProperty(String key, String defaultValue);

    public void setProperty(String key, String value);

    public void flush() throws IOException;
}
