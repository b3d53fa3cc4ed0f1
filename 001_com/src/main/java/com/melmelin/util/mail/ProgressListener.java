/*
 * Receives callbacks about file reading progress and appended inline pictures.
 */
package com.melmelin.util.mail;

public interface ProgressListener {
	public void onProgressUpdate(String fileName, long read, long total);
	public void onInlinePictureAppended(String fileName, long total);
}
