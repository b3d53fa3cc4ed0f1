/*
 * A file data source whose streams report reading progress. Each getInputStream call opens a new
 * SmtpFileInputStream with the stored listener and keeps it in a field.
 */
package com.melmelin.util.mail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.FileDataSource;

public class SmtpFileDataSource extends FileDataSource {
	
	private SmtpFileInputStream inputStream = null;
	private ProgressListener listener;
	
	public SmtpFileDataSource(File file, ProgressListener listener) {
		super(file);
		this.listener = listener;
	}
	
	public InputStream getInputStream() throws IOException {
		inputStream = new SmtpFileInputStream(getFile(), listener);
		return inputStream;
	}

	
}
