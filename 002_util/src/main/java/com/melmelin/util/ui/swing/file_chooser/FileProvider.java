package com.melmelin.util.ui.swing.file_chooser;

import java.io.File;

/**
 * Gives the files currently selected.
 */
public interface FileProvider 
{
    public File[] getSelectedFiles();
}
