/*
 * Wraps a file stream and, after each read that returns data, gives an optional listener the
 * file's absolute path, the running byte count and the file's length. End of stream (-1) and
 * zero-length reads report nothing.
 */
package com.melmelin.util.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public class SmtpFileInputStream extends FilterInputStream {
	
	private File file;
	private ProgressListener listener;
	private long nbRead = 0;
	
	public SmtpFileInputStream(File file, ProgressListener listener) throws IOException {
		super(new FileInputStream(file));
		this.file = file;
		this.listener = listener;
	}
	
	public int read() throws IOException {
		int result = super.read();
		if (result > -1) {
			progress(1);
		}
		return result;
	}
	
	// read(byte[]) of FilterInputStream comes here too
	public int read(byte[] b, int off, int len) throws IOException {
		int result = super.read(b, off, len);
		if (result > 0) {
			progress(result);
		}
		return result;
	}
	
	/**
	 * nbRead adds up over both read forms. file.length() is asked again on each call, so the total
	 * is the file's size at that moment.
	 */
	private void progress(int read) {
		nbRead += read;
		if (listener != null) {
			listener.onProgressUpdate(file.getAbsolutePath(), nbRead, file.length());
		}
	}
}
