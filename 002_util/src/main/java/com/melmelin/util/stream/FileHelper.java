/*
 * Reads a whole file into one string, decoding its bytes with the named charset.
 */
package com.melmelin.util.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileHelper {

	public static String getFileContent(File file, String charsetName) throws IOException {
		StringBuilder buf = new StringBuilder();
		Reader reader = new InputStreamReader(new FileInputStream(file), charsetName);
		try {
			char[] array = new char[2000];
			int read;
			// read gives -1 only at end of file; the finally block closes the reader even when
			// reading throws.
			while ((read = reader.read(array)) > -1) {
				buf.append(array, 0, read);
			}
		} finally {
			reader.close();
		}
		return buf.toString();
	}
}
