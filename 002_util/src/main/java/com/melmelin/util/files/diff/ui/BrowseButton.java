/*
 * A "..." button that listens to itself, so each click opens the dialog; the folder the dialog
 * starts in comes from the constructor and can be moved with setCurrentPath.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Opens a file chooser at the current path; the chosen file's absolute path goes into the target
 * field, then to the listener.
 */
public class BrowseButton extends JButton implements ActionListener
{
	private JTextField target;
	private String currentPath;
	private BrowseListener listener;

	public BrowseButton(JTextField target, String startPath, BrowseListener listener)
	{
		super("...");
		this.target = target;
		this.currentPath = startPath;
		this.listener = listener;
		addActionListener(this);
	}

	public void setCurrentPath(String path)
	{
		currentPath = path;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The start folder stays currentPath even after a choice, since only setCurrentPath
		// changes it.
		JFileChooser chooser = new JFileChooser(currentPath);
		chooser.setDialogTitle(ResourceManager.getString(ResourceKeyDiff.SELECT_FILE));
		// Cancelling or closing the dialog leaves the field as it was and calls no listener.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			String path = chooser.getSelectedFile().getAbsolutePath();
			target.setText(path);
			listener.onBrowsed(path);
		}
	}
}
