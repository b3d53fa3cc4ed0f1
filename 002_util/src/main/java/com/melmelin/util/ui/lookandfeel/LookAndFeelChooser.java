/*
 * Configures Swing's look and feel from system properties, either the platform look or a skin
 * theme pack. loadLookAndFeel() first applies UI fixes and then either selects the system look or
 * loads the pack named by skin.skinLF.name. The fixes register this package's list, table, tree
 * and toolbar UIs and set tooltip, decoration and layout options. Loading a pack installs
 * SkinLookAndFeel and overrides several UI classes. The name of the last pack is kept in static
 * state.
 */
package com.melmelin.util.ui.lookandfeel;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.l2fprod.util.OS;
import com.sun.java.swing.plaf.windows.WindowsScrollBarUI;

import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicRootPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Enables a package of skins to be loaded and enables the selection of this
 * skinned LookAndFeel.
 */
public class LookAndFeelChooser {
	public static final String SYSTEM = "System";

	/**
	 * Null until a skin load is attempted, then the pack name, or "default" if loading failed.
	 * Selecting the system look does not change it.
	 */
	private static String currentLookAndFeel;

	public static String getCurrentLookName() {
		return currentLookAndFeel;
	}

	/**
	 * 
	 * connects to skin.skinLF.enabled and skin.skinLF.name
	 * 
	 */
	public static void loadLookAndFeel() {
		applyUIFixes();
		// Any value other than "true" turns off skin and system look selection; only the UI fixes
		// are applied.
		if ("true".equals(System.getProperty("skin.skinLF.enabled", "true"))) {
			String skinName = System.getProperty("skin.skinLF.name", SYSTEM);

			if (SYSTEM.equals(skinName)) {
				LookAndFeelChooser.selectSystemLookAndFeel();
			} else {
				LookAndFeelChooser.loadLookAndFeel(skinName);
			}

		}
	}

	public static void selectSystemLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyUIFixes() {
		// The initial delay is 1000 ms and the reshow delay 5000 ms; these are global to the
		// shared ToolTipManager.
		ToolTipManager.sharedInstance().setInitialDelay(1000);
		ToolTipManager.sharedInstance().setReshowDelay(5000);
		UIManager.put("ListUI", ExtendedListUI.class.getName());
		UIManager.put("TableUI", ExtendedTableUI.class.getName());
		UIManager.put("TreeUI", ExtendedTreeUI.class.getName());
		UIManager.put("ToolBarUI", ExtendedToolBarUI.class.getName());
		UIManager.put("SplitPane.dividerSize", new Integer(10));

		if ("true".equals(System.getProperty("skin.undecorated", "false"))) {
			if (OS.isOneDotFourOrMore()) {
				try {
					// The static setters are reached by reflection, guarded by the library's Java
					// version check, and are only attempted when skin.undecorated is "true".
					JFrame.class.getMethod("setDefaultLookAndFeelDecorated",
							boolean.class).invoke(null, Boolean.TRUE);
					JDialog.class.getMethod("setDefaultLookAndFeelDecorated",
							boolean.class).invoke(null, Boolean.TRUE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With native decorations, the basic root pane UI is forced so the look and feel does
			// not paint its own title bars.
			UIManager.put("RootPaneUI", BasicRootPaneUI.class.getName());
		}
		if ("true".equals(System.getProperty("skin.noerase", "false"))) {
			System.setProperty("sun.awt.noerasebackground", "true");
		}

		boolean dynamicLayout = "true".equals(System.getProperty("skin.dynamicLayout",
				"true"));
		Toolkit.getDefaultToolkit().setDynamicLayout(dynamicLayout);
	}

	/**
	 * Loads the given theme pack as the skinned LookAndFeel.
	 * 
	 * @param skinName
	 *            the theme pack to load.
	 */
	public static void loadLookAndFeel(String skinName) {

		// The enabled flag is checked again here, so a direct call with a pack name also obeys
		// skin.skinLF.enabled.
		if ("true".equals(System.getProperty("skin.skinLF.enabled", "true"))) {
			try {

				SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(skinName));
				// as we use SkinLookAndFeel, we switch UIs
				UIManager
						.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");

				// use the basic split pane UI unless disabled
				if ("true".equals(System.getProperty("skin.splitpane.basic",
						"true"))) {
					// These UIManager entries are made after setLookAndFeel so that they replace
					// the delegates the skin look installs.
					UIManager.put("SplitPaneUI", BasicSplitPaneUI.class
							.getName());
				}

				UIManager
						.put("RadioButtonUI", BorderedRadioButtonUI.class
								.getName());

				UIManager.put("CheckBoxUI", BorderedCheckBoxUI.class.getName());

				if ("true".equals(System.getProperty("skin.scrollbar.native",
						"false"))) {
					UIManager.put("ScrollBarUI", WindowsScrollBarUI.class
							.getName());
				}

				LookAndFeelChooser.currentLookAndFeel = skinName;

			} catch (Exception e) {
				// Any failure while loading or installing the pack is caught here. The name
				// becomes "default", and whatever look and feel was active before stays in place.
				LookAndFeelChooser.currentLookAndFeel = "default";
				e.printStackTrace();
			}
		}
	}

}
