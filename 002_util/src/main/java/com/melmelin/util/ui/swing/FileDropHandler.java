package com.melmelin.util.ui.swing;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Accepts file lists dropped on a component and hands them to a FileDropListener.
 */
public class FileDropHandler extends TransferHandler {
	private FileDropListener listener;

	private FileDropHandler(FileDropListener listener) {
		this.listener = listener;
	}

	/** The component must be a JComponent; its transfer handler is replaced. */
	public static void addFileDropListener(Component component, FileDropListener listener) {
		((JComponent) component).setTransferHandler(new FileDropHandler(listener));
	}

	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	public boolean importData(TransferSupport support) {
		if (!canImport(support)) return false;
		try {
			List<?> files = (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			listener.onFileDropped(files.toArray(new File[files.size()]));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
