package com.melmelin.util.ui.swing.file_chooser;

import javax.swing.JScrollPane;

/**
 * The pane that lists the files of the directory selected in a FileSystemParser.
 */
public abstract class ADirectoryParser extends JScrollPane implements IDirectoryParser
{
}
