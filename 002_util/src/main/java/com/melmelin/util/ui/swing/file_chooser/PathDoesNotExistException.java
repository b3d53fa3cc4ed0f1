/*
 * Checked exception with no message or fields, signalling a missing path.
 */
package com.melmelin.util.ui.swing.file_chooser;

public class PathDoesNotExistException extends Exception
{
    
}
