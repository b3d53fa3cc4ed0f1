/*
 * Tests LookAndFeelChooser and LookAndFeelAction with a SkinLF theme pack copied out of the skinlf
 * demo jar. save records the current look and feel, the tooltip delays and the dynamic-layout
 * setting before each test. restore clears the UIManager keys in KEYS and the theme property, then
 * puts the recorded values back. Each test checks that the pack is applied with the Bordered and
 * Extended delegates, that a pack which cannot be loaded leaves the look unchanged, or that the
 * selection dialog saves a choice and applies it. All Swing work runs on the EDT through onEdt.
 */
package com.melmelin.util.ui.lookandfeel;

import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.melmelin.util.PreferenceManager;
import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LookAndFeelTest {
  /**
   * These are the UIManager entries that restore clears, so delegates installed by one test do not
   * reach the next.
   */
  private static final String[] KEYS = {"ListUI", "TableUI", "TreeUI", "ToolBarUI",
      "SplitPane.dividerSize", "RootPaneUI", "SplitPaneUI", "RadioButtonUI", "CheckBoxUI"};

  @TempDir
  File tmp;

  private LookAndFeel savedLaf;
  private int initialDelay;
  private int reshowDelay;
  private boolean dynamicLayout;

  @BeforeEach
  void save() {
    savedLaf = UIManager.getLookAndFeel();
    initialDelay = ToolTipManager.sharedInstance().getInitialDelay();
    reshowDelay = ToolTipManager.sharedInstance().getReshowDelay();
    dynamicLayout = Toolkit.getDefaultToolkit().isDynamicLayoutActive();
  }

  /** Puts back the look and feel and the UI settings loadLookAndFeel changes. */
  @AfterEach
  void restore() throws Exception {
    // The theme property is cleared first, so a later load does not pick up the pack of this test.
    System.clearProperty("skin.skinLF.name");
    onEdt(() -> {
      for (String key : KEYS) {
        // Putting null removes the entry the test installed under each key.
        UIManager.put(key, null);
      }
      UIManager.setLookAndFeel(savedLaf);
      ToolTipManager.sharedInstance().setInitialDelay(initialDelay);
      ToolTipManager.sharedInstance().setReshowDelay(reshowDelay);
      Toolkit.getDefaultToolkit().setDynamicLayout(dynamicLayout);
      return null;
    });
  }

  /** Copies the theme pack of the Debian skinlf demo out of its jar, since SkinLF loads a file. */
  private static File themePack(File dir, String name) throws Exception {
    // SkinLF needs a file, so the themepack.zip entry of the jar at its fixed path is copied into
    // dir under the given name.
    File pack = new File(dir, name);
    try (JarFile jar = new JarFile("/usr/share/java/skinlf-demo.jar");
        InputStream in = jar.getInputStream(jar.getEntry("themepack.zip"))) {
      Files.copy(in, pack.toPath());
    }
    return pack;
  }

  /** A SkinLF theme pack with the Bordered / Extended delegates, then the system look. */
  @Test
  void loadsThemePackThenSystemLook() throws Exception {
    File pack = themePack(tmp, "demothemepack.zip");
    // loadLookAndFeel takes the theme pack from this system property.
    System.setProperty("skin.skinLF.name", pack.getPath());
    onEdt(() -> {
      LookAndFeelChooser.loadLookAndFeel();
      assertTrue(UIManager.getLookAndFeel() instanceof SkinLookAndFeel);
      assertEquals(pack.getPath(), LookAndFeelChooser.getCurrentLookName());
      assertTrue(new JCheckBox().getUI() instanceof BorderedCheckBoxUI);
      assertTrue(new JRadioButton().getUI() instanceof BorderedRadioButtonUI);
      assertTrue(new JList().getUI() instanceof ExtendedListUI);
      assertTrue(new JTable().getUI() instanceof ExtendedTableUI);
      assertTrue(new JTree().getUI() instanceof ExtendedTreeUI);
      assertTrue(new JToolBar().getUI() instanceof ExtendedToolBarUI);
      // The split pane keeps BasicSplitPaneUI itself rather than a subclass.
      assertSame(BasicSplitPaneUI.class, new JSplitPane().getUI().getClass());
      // A Boolean column is shown with a check box, so a click on the cell can toggle it.
      JTable table = new JTable(new Object[][] {{false}}, new Object[] {"b"}) {
        public Class<?> getColumnClass(int c) {
          return Boolean.class;
        }
      };
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) { // a click ticks
        // A press and a release at x 9, y 5, with a click count of 1 and button 1, make one click
        // on the first cell.
        table.dispatchEvent(new MouseEvent(table, id, 0, 0, 9, 5, 1, false, MouseEvent.BUTTON1));
      }
      // After that single click the value has changed from false to true.
      assertEquals(true, table.getValueAt(0, 0));

      // The SYSTEM value selects the platform look and feel instead of a theme pack.
      System.setProperty("skin.skinLF.name", LookAndFeelChooser.SYSTEM);
      LookAndFeelChooser.loadLookAndFeel();
      assertEquals(UIManager.getSystemLookAndFeelClassName(),
          UIManager.getLookAndFeel().getClass().getName());
      // The Extended tree delegate stays installed after the switch to the system look.
      assertTrue(new JTree().getUI() instanceof ExtendedTreeUI);
    });
  }

  /** A theme pack that cannot be loaded leaves the look as it was and records "default". */
  @Test
  void missingThemePackKeepsLook() throws Exception {
    onEdt(() -> {
      // The pack file does not exist, so loading fails.
      LookAndFeelChooser.loadLookAndFeel(new File(tmp, "nonethemepack.zip").getPath());
      assertSame(savedLaf, UIManager.getLookAndFeel());
      assertEquals("default", LookAndFeelChooser.getCurrentLookName());
    });
  }

  /**
   * The dialog lists the theme packs of a folder other than the working directory; OK saves
   * the choice and switches the look.
   */
  @Test
  void chosenThemePackIsSavedAndApplied() throws Exception {
    themePack(tmp, "demothemepack.zip");
    new File(tmp, "readme.txt").createNewFile();
    Map<String, String> stored = new HashMap<String, String>();
    // Preferences are kept in a map, so the test can read back what the action saved.
    PreferenceManager preferences = new PreferenceManager() {
      public String getProperty(String key, String def) {
        return stored.containsKey(key) ? stored.get(key) : def;
      }

      public void setProperty(String key, String value) {
        stored.put(key, value);
      }

      public void flush() {
      }
    };
    JFrame frame = onEdt(() -> new JFrame("Look and feel"));
    try {
      LookAndFeelAction action = new LookAndFeelAction(frame, tmp.getPath(), null, preferences);
      // The action is queued on the EDT rather than run here, so this thread can go on to look for
      // the dialog.
      SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, 0, "laf")));
      String title = ResourceManager.getString(ResourceKey.SELECT_LAF);
      JDialog dialog = null;
      // Polls up to 100 times at 100 ms for a showing dialog whose title is the SELECT_LAF text.
      for (int i = 0; i < 100 && dialog == null; i++) {
        Thread.sleep(100);
        dialog = onEdt(() -> {
          for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
              return (JDialog) w;
            }
          }
          return null;
        });
      }
      assertNotNull(dialog);
      JDialog dlg = dialog;
      onEdt(() -> {
        JList list = find(dlg, JList.class, l -> true);
        JButton ok = find(dlg, JButton.class, b -> ResourceManager.getString(ResourceKey.OK).equals(b.getText()));
        // readme.txt is not a theme pack, so the demo pack is the only entry listed.
        assertEquals(1, list.getModel().getSize());
        assertEquals("demothemepack.zip", list.getModel().getElementAt(0));
        // The default pack is not in the folder: nothing selected, OK disabled.
        assertFalse(ok.isEnabled());
        list.setSelectedIndex(0);
        ok.doClick();
      });
      // The chosen pack is stored under the key "melmelin.googlerank.laf".
      assertEquals("demothemepack.zip", stored.get("melmelin.googlerank.laf"));
      assertTrue(UIManager.getLookAndFeel() instanceof SkinLookAndFeel);
      // Pressing OK also disposes the dialog.
      assertFalse(dlg.isDisplayable());
    } finally {
      onEdt(() -> frame.dispose());
    }
  }
}
