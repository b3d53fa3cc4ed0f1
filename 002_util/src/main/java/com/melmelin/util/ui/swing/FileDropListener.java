/*
 * Receives the files of one drop from FileDropHandler, in list order.
 */
package com.melmelin.util.ui.swing;

import java.io.File;

public interface FileDropListener {
	void onFileDropped(File[] files);
}
