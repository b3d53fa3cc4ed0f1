/*
 * Modal dialog that gathers the three paths a three-way merge needs. It prefills them from
 * ~/.sourcemanager/merge.properties and then from any non-null constructor arguments. Key releases
 * in the fields and browse callbacks rerun checkInput, which enables OK only while all three
 * fields hold text. OK goes ahead only if every path exists on disk; it then writes the fields and
 * the shared browse folder back to the properties file and disposes. Cancel or the close box sets
 * the cancelled flag instead, and callers read isCancelled and the three getters after the modal
 * show returns.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that collects the left, right and common-ancestor paths. OK stays disabled until
 * all three fields are non-empty; the Cancel button and the window's close box set cancelled.
 */
public class MergeInputDialog extends JDialog implements ActionListener, BrowseListener
{
	/**
	 * Enabled by checkInput; actionPerformed treats only this source as confirmation and every
	 * other source as cancel.
	 */
	private JButton ok;
	private JButton cancel;
	private JTextField leftFile;
	private JTextField rightFile;
	private JTextField commonFile;
	/**
	 * Set only by Cancel or the close box; an OK that passes validation disposes without touching
	 * it, so it stays false.
	 */
	private boolean cancelled = false;
	/**
	 * Start folder shared by all three browse buttons, replaced by the saved value in loadPath and
	 * by the parent of an existing browsed file, and persisted by savePath.
	 */
	private String defaultPath = System.getProperty("user.home");
	private BrowseButton leftBrowse;
	private BrowseButton rightBrowse;
	private BrowseButton commonBrowse;

	public MergeInputDialog(Window w, String left, String right, String common) 
	{
		// APPLICATION_MODAL makes setVisible(true) block the caller until dispose runs, so the
		// results can be read right after it returns.
		super(w, ResourceManager.getString(ResourceKeyDiff.MERGE_INPUT), Dialog.ModalityType.APPLICATION_MODAL);
		init(left, right, common);
		// windowClosing fires for a user close request but not for dispose, so only the close box
		// counts as cancellation here.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				cancelled = true;
			}}
		);
	}
	
	private void init(String left, String right, String common) 
	{
		Container contentPane = getContentPane();

		contentPane.setLayout(new GridLayout(1, 1));

		JPanel labels = new JPanel(new GridLayout(3,1, 10, 10));
		labels.add(new JLabel(ResourceManager.getString(ResourceKeyDiff.LEFT_FILE)), 0);
		labels.add(new JLabel(ResourceManager.getString(ResourceKeyDiff.RIGHT_FILE)), 1);
		labels.add(new JLabel(ResourceManager.getString(ResourceKeyDiff.COMMON_ANCESTOR_FILE)), 2);
		
		JPanel textfields = new JPanel(new GridLayout(3, 1, 10, 10));
		leftFile = new JTextField(32);
		rightFile = new JTextField(32);
		commonFile = new JTextField(32);
		textfields.add(leftFile, 0);
		textfields.add(rightFile, 1);
		textfields.add(commonFile, 2);

		JPanel buttons = new JPanel(new GridLayout(3, 1, 10, 10));
		
		// Each button gets its field, the shared start folder and this dialog as its
		// BrowseListener.
		leftBrowse = new BrowseButton(leftFile, defaultPath, this);
		rightBrowse = new BrowseButton(rightFile, defaultPath, this);
		commonBrowse = new BrowseButton(commonFile, defaultPath, this);
		buttons.add(leftBrowse, 0);
		buttons.add(rightBrowse, 1);
		buttons.add(commonBrowse, 2);
		
		// loadPath must run after the browse buttons exist because it calls setCurrentPath on
		// them; the non-null arguments are applied afterwards so they override saved text, while a
		// null argument keeps it.
		loadPath();
		if (left != null) leftFile.setText(left);
		if (right != null) rightFile.setText(right);
		if (common != null) commonFile.setText(common);
		// Typing in any field rechecks whether OK can be enabled.
		leftFile.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e)
			{
				checkInput();
			}}
		);
		rightFile.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e)
			{
				checkInput();
			}}
		);
		commonFile.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e)
			{
				checkInput();
			}}
		);
		
		JPanel topPanel = new JPanel(new BorderLayout(5, 5));
		topPanel.add(labels, BorderLayout.WEST);
		topPanel.add(textfields, BorderLayout.CENTER);
		topPanel.add(buttons, BorderLayout.EAST);

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		ok = new JButton(ResourceManager.getString(ResourceKey.OK));
		cancel = new JButton(ResourceManager.getString(ResourceKey.CANCEL));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		// Must follow the creation of ok, which checkInput dereferences; e.g. with no properties
		// file and a null argument, that field is empty and OK starts disabled.
		checkInput();
		southPanel.add(ok);
		southPanel.add(cancel);

		JPanel pane = new JPanel(new BorderLayout(5, 5));
		pane.add(topPanel, BorderLayout.CENTER);
		pane.add(southPanel, BorderLayout.SOUTH);
		pane.setBorder(new EmptyBorder(10, 10, 10, 10));

		contentPane.add(pane);
		pack();
	}
	
	public void onBrowsed(String chosenPath)
	{
		// Only an existing path moves the shared folder: choosing /home/u/a.txt sets defaultPath
		// to /home/u for all three buttons, while a missing path leaves it as it was.
		File file = new File(chosenPath);
		if (file.exists())
		{
			defaultPath = file.getParentFile().getAbsolutePath();
			leftBrowse.setCurrentPath(defaultPath);
			rightBrowse.setCurrentPath(defaultPath);
			commonBrowse.setCurrentPath(defaultPath);
		}
		// Rechecks in every case, since a field can change here without any key release.
		checkInput();
	}

	/**
	 * Any empty field disables OK; only the length is tested, so a single space counts as filled,
	 * and existence is checked later in actionPerformed.
	 */
	private void checkInput()
	{
		boolean canContinue = true;
		canContinue &= (getLeftFilePath().length() > 0);
		canContinue &= (getRightFilePath().length() > 0);
		canContinue &= (getCommonFilePath().length() > 0);
		this.ok.setEnabled(canContinue);
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	public String getLeftFilePath() 
	{
		return leftFile.getText();
	}
	
	public String getRightFilePath() 
	{
		return rightFile.getText();
	}
	
	public String getCommonFilePath() 
	{
		return commonFile.getText();
	}

	private void loadPath() 
	{
		// A missing folder or file leaves the fields and defaultPath untouched.
		String base = System.getProperty("user.home") + File.separator + ".sourcemanager"; //$NON-NLS-1$ //$NON-NLS-2$
		File dir = new File(base);
		if (dir.exists())
		{
			FileInputStream fis = null;
			try
			{
				File file = new File(dir, "merge.properties"); //$NON-NLS-1$
				if (file.exists())
				{
					fis = new FileInputStream(file);
					Properties props = new Properties();
					props.load(fis);
					// Absent keys fall back to empty text and to the home folder, so a partial
					// file still loads.
					leftFile.setText(props.getProperty("left", "")); //$NON-NLS-1$ //$NON-NLS-2$
					rightFile.setText(props.getProperty("right", "")); //$NON-NLS-1$ //$NON-NLS-2$
					commonFile.setText(props.getProperty("common", "")); //$NON-NLS-1$ //$NON-NLS-2$
					defaultPath = props.getProperty("defaultPath", System.getProperty("user.home")); //$NON-NLS-1$ //$NON-NLS-2$
					leftBrowse.setCurrentPath(defaultPath);
					rightBrowse.setCurrentPath(defaultPath);
					commonBrowse.setCurrentPath(defaultPath);
				}
			}
			catch (Exception e)
			{
				// Read failures are printed and ignored; values set before the failure stay in
				// place.
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (fis != null)
						fis.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void savePath() 
	{
		// Reached only after all three existence checks pass; writes four keys and overwrites any
		// earlier file.
		String base = System.getProperty("user.home") + File.separator + ".sourcemanager"; //$NON-NLS-1$ //$NON-NLS-2$
		Properties props = new Properties();
		props.put("left", getLeftFilePath()); //$NON-NLS-1$
		props.put("right", getRightFilePath()); //$NON-NLS-1$
		props.put("common", getCommonFilePath()); //$NON-NLS-1$
		props.put("defaultPath", defaultPath); //$NON-NLS-1$
		FileOutputStream fos = null;
		try
		{
			File dir = new File(base);
			if (!dir.exists())
			{
				// mkdirs also creates missing parents; a failure becomes an IOException so it
				// reaches the shared catch.
				if (!dir.mkdirs())
				{
					throw new IOException("could not create folder " + base); //$NON-NLS-1$
				}
			}
			File configFile = new File(dir, "merge.properties"); //$NON-NLS-1$
			fos = new FileOutputStream(configFile);
			props.store(fos, ""); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			// Write failures are only printed, so the dialog still closes after a failed save.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Checks left, then right, then common; the first missing path shows an error naming it
		// and returns, leaving the dialog open with the fields as typed.
		if (e.getSource() == ok)
		{
			// A single-option array, so each error box offers just one button.
			Object[] okArray = {ResourceManager.getString(ResourceKey.OK)};
			if (!new File(getLeftFilePath()).exists())
			{
				JOptionPane.showOptionDialog(
						this,
						ResourceManager.getString(
							ResourceKeyDiff.FILE_NOT_FOUND, 
							getLeftFilePath()), 
						ResourceManager.getString(ResourceKeyDiff.OPEN_FILE), 
						JOptionPane.DEFAULT_OPTION, 
						JOptionPane.ERROR_MESSAGE, 
						null, 
						okArray, 
						okArray[0]);
				return;
			}
			if (!new File(getRightFilePath()).exists())
			{
				JOptionPane.showOptionDialog(
						this,
						ResourceManager.getString(
							ResourceKeyDiff.FILE_NOT_FOUND, 
							getRightFilePath()), 
						ResourceManager.getString(ResourceKeyDiff.OPEN_FILE), 
						JOptionPane.DEFAULT_OPTION, 
						JOptionPane.ERROR_MESSAGE, 
						null, 
						okArray, 
						okArray[0]);
				return;
			}
			if (!new File(getCommonFilePath()).exists())
			{
				JOptionPane.showOptionDialog(
						this,
						ResourceManager.getString(
							ResourceKeyDiff.FILE_NOT_FOUND, 
							getCommonFilePath()), 
						ResourceManager.getString(ResourceKeyDiff.OPEN_FILE), 
						JOptionPane.DEFAULT_OPTION, 
						JOptionPane.ERROR_MESSAGE, 
						null, 
						okArray, 
						okArray[0]);
				return;
			}
			// Saving before dispose means the next dialog opens with the paths that were accepted.
			savePath();
			dispose();
		}
		else
		{
			// Any source other than ok, in practice Cancel, marks the dialog cancelled before
			// closing.
			cancelled = true;
			dispose();
		}
	}

}
