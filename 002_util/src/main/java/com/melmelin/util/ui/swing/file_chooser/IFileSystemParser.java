/*
 * Callback for a component that can be told the current directory and can change its mouse cursor.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.awt.Cursor;
import java.io.File;

public interface IFileSystemParser 
{
    public void setCurrentDirectory(File inDir);
    public void setCursor(Cursor inCursor);
   
}
