package com.melmelin.util.ui.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmelin.util.files.diff.ui.ResourceKeyDiff;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class ResourceManagerTest {

  /**
   * Both bundles hold an English text for every key, arguments are formatted in, an unknown key
   * comes back as itself, and the chosen locale is written to the preferences file.
   */
  @Test
  void englishStringsAndLocaleKeptInPreferences() throws Exception {
    ResourceManager manager = ResourceManager.getInstance();
    manager.addBundleName("resources/jdiff/properties/TextResources");
    ResourceBundle util = ResourceBundle.getBundle("resources/util/properties/TextResources");
    for (ResourceKey key : ResourceKey.values()) {
      assertTrue(util.containsKey(key.toString()), key.name());
    }
    ResourceBundle diff = ResourceBundle.getBundle("resources/jdiff/properties/TextResources");
    for (ResourceKeyDiff key : ResourceKeyDiff.values()) {
      assertTrue(diff.containsKey(key.toString()), key.name());
    }
    assertEquals("Look and feel...", ResourceManager.getString(ResourceKey.LOOK_AND_FEEL));
    assertEquals("OK", ResourceManager.getString(ResourceKey.OK));
    assertEquals("File not found: /x/a.txt",
        ResourceManager.getString(ResourceKeyDiff.FILE_NOT_FOUND, "/x/a.txt"));
    assertEquals("3 conflict(s) 1 warning(s) ", ResourceManager.getString(ResourceKeyDiff.CONFLICTS, 3)
        + ResourceManager.getString(ResourceKeyDiff.WARNINGS, 1));
    assertEquals("NO_SUCH_KEY", manager.getString("NO_SUCH_KEY"));

    manager.setCurrentLocale(Locale.ENGLISH);
    assertEquals(Locale.ENGLISH, manager.getCurrentLocale());
    Properties stored = new Properties();
    try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"),
        ".sourcemanager/preferences.properties"))) {
      stored.load(in);
    }
    assertEquals(Locale.ENGLISH.getDisplayName(), stored.getProperty("locale.current"));
    // The bundles are reloaded for the locale, both still searched.
    assertEquals("Cancel", ResourceManager.getString(ResourceKey.CANCEL));
    assertEquals("Merged file", ResourceManager.getString(ResourceKeyDiff.MERGED_FILE));
    // An image missing from the classpath gives no icon.
    assertNull(IconUtilities.getIcon("no/such/icon.png"));
  }
}
