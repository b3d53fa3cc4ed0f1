/*
 * Shows a modal dialog with a directory tree on the left and, on the right, a list of the entries
 * of whichever directory is selected in the tree. A tree selection calls onDirectorySelected,
 * which refills the list with directories first and then files, each group in name order. OK is
 * enabled only while a list entry is selected. Callers make the dialog visible and, once that
 * returns, read isCancelled, getSelectedFiles and getCurrentDir.
 */
package com.melmelin.util.ui.swing.file_chooser;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class FileSystemExplorer extends JDialog implements ActionListener {
    private DirectoryChooser dirChooser;
    private JList fileList;
    private DefaultListModel fileListModel;
    /**
     * Starts false and is only ever set to true, by Cancel or by the window's close control; OK
     * leaves it false.
     */
    private boolean cancelled = false;
    private JButton ok, cancel;
    /**
     * Holds initDir, possibly null, until the first tree selection replaces it with the selected
     * directory.
     */
    private String currentDir;

    public FileSystemExplorer(Window owner, String title, String initDir) {
        // Application-modal, so making the dialog visible blocks the caller until dispose runs in
        // actionPerformed or the window closes.
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        currentDir = initDir;

        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        Container content = getContentPane();
        content.setLayout(new GridLayout(1, 1));
        content.add(mainPanel);

        fileListModel = new DefaultListModel();
        fileList = new JList(fileListModel);
        fileList.setCellRenderer(new FileCellRenderer(new DefaultFileView()));

        dirChooser = new DirectoryChooser();
        if (initDir != null) dirChooser.setCurrentDirectory(initDir);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          dirChooser, new JScrollPane(fileList));
        mainPanel.add(split, BorderLayout.CENTER);
        split.setDividerLocation(300);

        ok = new JButton(ResourceManager.getString(ResourceKey.OK));
        // Disabled at first; the list selection listener below enables it once an entry is
        // selected.
        ok.setEnabled(false);
        cancel = new JButton(ResourceManager.getString(ResourceKey.CANCEL));
        ok.addActionListener(this);
        cancel.addActionListener(this);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        buttons.add(ok);
        buttons.add(cancel);
        mainPanel.add(buttons, BorderLayout.SOUTH);

        setSize(600, 500);

        dirChooser.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                onDirectorySelected(dirChooser.getSelectedDirectory());
            }
        });
        fileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                ok.setEnabled(fileList.getSelectedValue() != null);
            }
        });
        // Closing the window with its close control is a cancel too.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelled = true;
            }
        });
    }

    /**
     * Replaces the list content with the entries of dir. A path that does not exist, or for which
     * listFiles gives null or nothing, leaves the list empty. Each entry goes in at the index
     * getBestIndex picks, so the list stays sorted as it grows.
     */
    private void onDirectorySelected(String dir) {
        currentDir = dir;
        fileListModel.clear();
        File f = new File(dir);
        if (f.exists()) {
            File files[] = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files)
                    fileListModel.insertElementAt(file, getBestIndex(file));
            }
        }
    }

    public String getCurrentDir() {
        return currentDir;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Finds the insertion point that keeps directories before files and each group in ascending
     * String.compareTo order of names. That point is the first entry of the same kind with a
     * greater name, or, for a directory, the first file; otherwise it is the end. With the list
     * [dirB, a.txt], dirA goes to 0; dirC passes dirB and stops at a.txt, index 1; b.txt passes
     * both and goes to 2. The comparison is case-sensitive.
     */
    private int getBestIndex(File file) {
        boolean found = false;
        String s = file.getName();
        int index = 0;
        for (int i = 0; !found && i < fileListModel.size(); i++) {
            File f = (File) fileListModel.elementAt(i);
            if (file.isDirectory() == f.isDirectory()) {
                if (s.compareTo(f.getName()) < 0) {
                    found = true;
                    index = Math.max(0, i);
                }
            } else if (file.isDirectory() && !f.isDirectory()) {
                found = true;
                index = i;
            }
        }
        if (!found) index = fileListModel.size();
        return index;
    }

    /**
     * Copies the list selection, in list order, into a File array; the array is empty when nothing
     * is selected.
     */
    public File[] getSelectedFiles() {
        File files[] = new File[0];
        Object objs[] = fileList.getSelectedValues();
        if (objs != null) {
            files = new File[objs.length];
            for (int i = 0; i < files.length; i++)
                files[i] = (File) objs[i];
        }
        return files;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only OK and Cancel have this listener, so any other source is Cancel, which marks the
        // dialog cancelled before closing it.
        if (ae.getSource() == ok)
            dispose();
        else {
            cancelled = true;
            dispose();
        }
    }
}
