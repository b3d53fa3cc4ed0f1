package com.melmelin.util.ui.swing.file_chooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * Names, type descriptions and icons as the system file view gives them. Names and descriptions
 * are never null, since they serve as sort and cache keys.
 */
public class DefaultFileView extends FileView {

    private FileSystemView mFileSystemView = FileSystemView.getFileSystemView();

    public String getName(File f) {
        String name = mFileSystemView.getSystemDisplayName(f);
        // A root such as "/" has an empty name: its path is shown instead.
        if (name == null || name.length() == 0) {
            name = f.getPath();
        }
        return name;
    }

    public String getTypeDescription(File f) {
        String description = mFileSystemView.getSystemTypeDescription(f);
        return (description == null) ? "" : description;
    }

    public Icon getIcon(File f) {
        return mFileSystemView.getSystemIcon(f);
    }
}
