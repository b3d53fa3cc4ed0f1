package com.melmelin.util.ui.swing.file_chooser;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Exports the provider's selected files as a Java file list, for copy only.
 */
public class FileDragHandler extends TransferHandler {

    private FileProvider mProvider = null;

    public FileDragHandler(FileProvider provider) {
        mProvider = provider;
    }

    public int getSourceActions(JComponent c) {
        return COPY;
    }

    protected Transferable createTransferable(JComponent c) {
        return new FileTransferable(mProvider.getSelectedFiles());
    }
}
