package com.melmelin.util.ui.swing.file_chooser;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;

/**
 * A scrolled directory tree of the whole file system.
 */
public class DirectoryChooser extends JScrollPane {

    private FileSystemParser mParser = null;

    public DirectoryChooser() {
        mParser = new FileSystemParser(FileSystemView.getFileSystemView(), new DefaultFileView(), null);
        setViewportView(mParser);
    }

    /**
     * Expands the tree down to strPath and selects it once the tree is shown.
     */
    public void setCurrentDirectory(String strPath) {
        mParser.setCurrentDirectory(strPath);
    }

    public void addTreeSelectionListener(TreeSelectionListener listener) {
        mParser.addTreeSelectionListener(listener);
    }

    /**
     * Returns the canonical path of the selected directory, or "" when none is selected.
     */
    public String getSelectedDirectory() {
        return mParser.getCurrentDirectory();
    }
}
