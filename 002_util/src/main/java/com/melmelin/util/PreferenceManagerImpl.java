/*
 * A single instance, created on first use, keeps the preferences in memory and loads them once
 * from the file if it exists. setProperty changes only memory. flush writes the whole set back,
 * creating the directory first. Each public method is synchronized, so callers share one
 * consistent set.
 */
package com.melmelin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Preferences kept in ~/.sourcemanager/preferences.properties, written on flush().
 */
public class PreferenceManagerImpl implements PreferenceManager {

    private static PreferenceManagerImpl instance = null;

    private final File file;
    private final Properties properties = new Properties();

    private PreferenceManagerImpl() {
        file = new File(new File(System.getProperty("user.home"), ".sourcemanager"), "preferences.properties");
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized PreferenceManagerImpl getInstance() {
        if (instance == null) {
            instance = new PreferenceManagerImpl();
        }
        return instance;
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public synchronized void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public synchronized void flush() throws IOException {
        file.getParentFile().mkdirs();
        // FileOutputStream truncates the file, so flush replaces it with the full current set.
        // With a null comment, store writes only its timestamp line above the entries.
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }
}
