/*
 * Lets a caller move a directory view to a new root and reload the directory it shows.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.io.File;

public interface IDirectoryParser 
{
    public void setCurrentDirectory(File inRoot);
    public void refreshCurrentDirectory();
    
 }
