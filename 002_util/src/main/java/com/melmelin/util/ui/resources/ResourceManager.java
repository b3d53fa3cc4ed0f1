/*
 * Keeps one shared locale and an ordered list of resource bundles, and turns text keys into
 * localized strings. Loading the class creates the single instance, which reads the saved locale
 * preference, and then registers the util text bundle. getString asks each bundle in the order it
 * was added and returns the key itself when none has it. setCurrentLocale saves the choice and
 * reloads every registered bundle. addBundleName loads with the current locale, so that locale
 * must be set first; the constructor makes sure of this.
 */
package com.melmelin.util.ui.resources;

import com.melmelin.util.PreferenceManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceManager {

    private static ResourceManager instance = null;

    // the current locale that is used
    private Locale currentLocale;

    private List<String> bundleNames = new ArrayList<String>();
    private List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();
    private final static Locale defaultLocale = Locale.ENGLISH;

    /** All supported user locales for this version */
    public final static Locale[] supportedLocales = { defaultLocale };
    
    static {
        // Runs once when the class loads, so the util texts are found without any caller
        // registering them.
        ResourceManager.getInstance().addBundleName(
                        "resources/util/properties/TextResources");
    }
    
    private ResourceManager() {
        // get the saved locale preference
        try {
            init();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Locale[] getSupportedLocales() {
        return supportedLocales;
    }

    public void init() throws IOException {
        String currentLocaleString = PreferenceManagerImpl.getInstance().getProperty(
                        "locale.current", defaultLocale.getDisplayName());
        // The locale is saved as its display name. A match sets currentLocale, which ends the loop
        // at the first hit.
        for (int i = 0; (currentLocale == null) && (i < supportedLocales.length); ++i) {
            Locale loc = supportedLocales[i];
            if (loc.getDisplayName().equals(currentLocaleString)) {
                currentLocale = loc;
            }
        }

        // catch the default situation
        if (currentLocale == null) {
            // An unknown or stale preference string, or one saved under another display language,
            // falls back to English.
            currentLocale = defaultLocale;
        }
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    public void setCurrentLocale(Locale currentLocale) throws IOException {
        // The preference is written and flushed before the fields change, so a failing flush
        // leaves the old locale and bundles in place.
        PreferenceManagerImpl.getInstance().setProperty("locale.current",
                        currentLocale.getDisplayName());
        PreferenceManagerImpl.getInstance().flush();
        this.currentLocale = currentLocale;
        // we need to reload all resource bundles to take the new locale into
        // account
        this.bundles.clear();
        // Bundles are reloaded in the order of bundleNames, so lookup priority stays the same
        // after a locale change.
        for (String bundleName : bundleNames) {
            bundles.add(ResourceBundle.getBundle(bundleName, this.currentLocale));
        }
    }

    public void addBundleName(String name) {
        // A name that is already registered is ignored, so each bundle is loaded at most once.
        if (!bundleNames.contains(name)) {
            bundleNames.add(name);
            ResourceBundle newBundle = ResourceBundle.getBundle(name, currentLocale);
            bundles.add(newBundle);
        }
    }

    public static String getString(Object key) {
        return ResourceManager.getInstance().getString(key.toString());
    }

    public String getString(String key) {
        String text = null;
        // The first bundle that has the key wins, so earlier bundles override later ones. A lookup
        // error from one bundle just moves the search on to the next.
        for (int i = 0; (text == null) && (i < bundles.size()); ++i) {
            ResourceBundle rb = bundles.get(i);
            try {
                text = rb.getString(key);
            } catch (Throwable t) {
                // do nothing
            }
        }
        // catch the last possibility: the string is missing
        if (text == null) {
            // A key that no bundle has comes back unchanged, e.g. "x.y" gives "x.y", so missing
            // texts show up as their keys.
            text = key;
        }
        return text;
    }

    public static String getString(Object key, Object...args) {
        String str = getString(key);
        try {
            // If the text does not fit the arguments, the stack trace is printed and the text is
            // returned unformatted.
            str = String.format(str, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }

    
}
