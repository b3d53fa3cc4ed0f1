/*
 * Renders file entries in both a JTree and a JList: each method first lets the superclass prepare
 * the cell, then overwrites its text and icon, and returns this same component for every cell.
 * Tree cells take their name and icon from the FileTreeNode, list cells from the FileView given to
 * the constructor.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.filechooser.FileView;

/**
 * Shows a FileTreeNode in the tree and a File in the list, with the name and icon of the file
 * view.
 */
public class FileCellRenderer extends SimpleCellRenderer
{
    /**
     * Read only for list cells; it must not be null once a File is rendered in a list.
     */
    private FileView mFileView = null;

    public FileCellRenderer(FileView inFileView)
    {
        super();
        mFileView = inFileView;
        setIconTextGap(4);
    }

    public Component getTreeCellRendererComponent( JTree    tree, 
                                                   Object   value,
                                                   boolean  selected,
                                                   boolean  expanded,
                                                   boolean  leaf, 
                                                   int      row, 
                                                   boolean  hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Any other value keeps the superclass text but loses its icon, so no icon from an earlier
        // cell stays on this shared component.
        if (value instanceof FileTreeNode)
        {
            FileTreeNode node = (FileTreeNode)value;
            setText(node.getName());
            setIcon(node.getIcon());
        }
        else
            setIcon(null);
        return this;
    }

    public Component getListCellRendererComponent( JList   list, 
                                                   Object  value, 
                                                   int     index,
                                                   boolean isSelected, 
                                                   boolean cellHasFocus) 
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof File)
        {
            File file = (File)value;
            setText(mFileView.getName(file));
            setIcon(mFileView.getIcon(file));
        }
        else
            setIcon(null);
        return this;
    }
}
