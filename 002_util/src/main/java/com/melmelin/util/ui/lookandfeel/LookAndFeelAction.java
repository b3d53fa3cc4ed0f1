/*
 * Offers a dialog for choosing a skin theme pack from a directory and applies the choice. The
 * constructor scans the directory once for file names ending in "themepack.zip". Triggering the
 * action opens a modal list of those names, preselecting the one stored in preferences. Confirming
 * stores the choice, points a system property at the pack file, reloads the look and feel through
 * LookAndFeelChooser, and repaints the component's window tree.
 */
package com.melmelin.util.ui.lookandfeel;

import com.melmelin.util.PreferenceManager;
import com.melmelin.util.ui.DialogUtilities;
import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LookAndFeelAction extends AbstractAction {
	private PreferenceManager preferenceManager;

	/**
	 * Bare file names, not paths; the directory is joined back on when a choice is applied.
	 */
	private List<String> lafNames;

	private Component component;

	private String baseDir;

	private String baseResource;

	/**
	 * Collects the theme packs found in baseDir.
	 */
	public LookAndFeelAction(Component component, String baseDir,
			String baseResource, PreferenceManager preferenceManager) {

		super(ResourceManager.getString(ResourceKey.LOOK_AND_FEEL));
		this.preferenceManager = preferenceManager;
		this.baseDir = baseDir;
		this.baseResource = baseResource;
		this.component = component;
		this.lafNames = new ArrayList<String>();
		// The pack list is fixed at construction; packs added to the directory later only show up
		// in a new action.
		initLookAndFeels();
	}

	public void actionPerformed(ActionEvent e) {
		// The owner is the component's window, or the component itself when it is a top-level
		// window. It can still be null for a component not yet in a window.
		Window owner = SwingUtilities.getWindowAncestor(component);
		if (owner == null && component instanceof Window) {
			owner = (Window) component;
		}
		LafSelectionDialog dlg = new LafSelectionDialog(owner);

		dlg.setSize(300, 400);
		DialogUtilities.centerWindow(dlg, owner);
	}

	private void initLookAndFeels() {
		File[] files = new File(baseDir).listFiles();
		// listFiles returns null when baseDir is missing or is not a directory; the list then
		// stays empty.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith("themepack.zip")) {
				lafNames.add(file.getName());
			}
		}
	}

	private class LafSelectionDialog extends JDialog implements ActionListener,
			ListSelectionListener {
		private JList lafList;

		private DefaultListModel lafListModel;

		private JButton ok;

		private JButton cancel;

		public LafSelectionDialog(Window owner) {
			super(owner, ResourceManager.getString(ResourceKey.SELECT_LAF),
					Dialog.ModalityType.APPLICATION_MODAL);
			Container contentPane = getContentPane();
			contentPane.setLayout(new GridLayout(1, 1));
			JPanel content = new JPanel(new BorderLayout(5, 5));
			content.setBorder(new EmptyBorder(10, 10, 10, 10));
			contentPane.add(content);

			ok = new JButton(ResourceManager.getString(ResourceKey.OK));
			// OK starts disabled and is enabled only through valueChanged, so it can never be
			// pressed with nothing selected.
			ok.setEnabled(false);
			ok.addActionListener(this);
			cancel = new JButton(ResourceManager.getString(ResourceKey.CANCEL));
			cancel.addActionListener(this);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			buttons.add(ok);
			buttons.add(cancel);

			String currentLaf = preferenceManager.getProperty(
					"melmelin.googlerank.laf", "iBarthemepack.zip");

			lafListModel = new DefaultListModel();
			lafList = new JList(lafListModel);

			// The listener is registered before the list is filled and preselected, so the
			// preselection below already enables OK. This relies on ok having been created above.
			lafList.addListSelectionListener(this);

			for (String laf : lafNames) {
				lafListModel.addElement(laf);
			}

			// If the stored name is not among the scanned packs, nothing is selected and OK stays
			// disabled until the user picks one.
			lafList.setSelectedValue(currentLaf, true);

			JPanel skinPanel = new JPanel(new BorderLayout(5, 5));
			skinPanel.add(new JScrollPane(lafList), BorderLayout.CENTER);

			content.add(skinPanel, BorderLayout.CENTER);
			content.add(buttons, BorderLayout.SOUTH);

		}

		public void actionPerformed(ActionEvent e) {
			Object origin = e.getSource();
			if (origin == ok) {
				String laf = (String) lafList.getSelectedValue();
				preferenceManager.setProperty("melmelin.googlerank.laf", laf);
				// loadLookAndFeel reads the pack path, inside baseDir, from this system property.
				System.setProperty("skin.skinLF.name", new File(baseDir, laf).getPath());
				LookAndFeelChooser.loadLookAndFeel();
				Window owner = SwingUtilities
						.getWindowAncestor(LookAndFeelAction.this.component);
				if (owner == null && component instanceof Window) {
					owner = (Window) component;
				}
				// Existing components keep their old UI delegates until this call re-creates them
				// under the new look and feel.
				SwingUtilities.updateComponentTreeUI(owner);
				dispose();
			} else if (origin == cancel) {
				dispose();
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			ok.setEnabled(lafList.getSelectedValue() != null);
		}

	}
}
