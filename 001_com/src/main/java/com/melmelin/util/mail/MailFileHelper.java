/*
 * Static file helpers for the mail code. They read text from files or streams and write text,
 * bytes or streams to files. They also compute MD5 digests, measure and delete directory trees,
 * replace a string in a text file and replace characters unsuited to file names. The text readers
 * share one loop that reads 2000 chars at a time and pauses 50 ms when a read returns zero. The
 * writers buffer a FileOutputStream and close it in finally. No state is kept between calls.
 */
package com.melmelin.util.mail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class MailFileHelper {

	public static byte[] getDigest(byte[] buffer) throws IOException {
		byte[] result = new byte[] {};
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			result = md5.digest(buffer);
			return result;
		} catch (NoSuchAlgorithmException e) {
			// NoSuchAlgorithmException is turned into an IOException, so callers only handle one
			// checked exception.
			throw new IOException(e.getMessage());
		}
	}

	public static String getFileContent(File file, String charsetName)
			throws IOException {
		StringBuffer buf = new StringBuffer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			// Decodes with the named charset; the single-argument File overload uses FileReader
			// and its platform default instead.
			InputStreamReader freader = new InputStreamReader(bis, charsetName);
			char[] array = new char[2000];
			int read = 0;

			// read returns -1 only at end of input; a zero count leads to a 50 ms pause and
			// another read instead of ending the loop.
			while ((read = freader.read(array)) > -1) {
				if (read > 0) {
					buf.append(array, 0, read);
				} else {
					try {
						Thread.sleep(50);
					} catch (Exception ex) {
					}
				}
			}
			freader.close();
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return buf.toString();
	}

	public static String getFileContent(File file) throws IOException {
		FileReader freader = null;
		StringBuffer buf = new StringBuffer();
		try {
			freader = new FileReader(file);

			char[] array = new char[2000];
			int read = 0;
			while ((read = freader.read(array)) > -1) {
				if (read > 0) {
					buf.append(array, 0, read);
				} else {
					try {
						Thread.sleep(50);
					} catch (Exception ex) {
					}
				}
			}

		} finally {
			if (freader != null) {
				freader.close();
			}
		}
		return buf.toString();
	}

	public static String getFileContent(InputStream is) throws IOException {
		StringBuffer buf = new StringBuffer();
		try {
			InputStreamReader freader = new InputStreamReader(is);

			char[] array = new char[2000];
			int read = 0;
			while ((read = freader.read(array)) > -1) {
				if (read > 0) {
					buf.append(array, 0, read);
				} else {
					Thread.sleep(50);
				}
			}
			freader.close();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			is.close();
		}
		return buf.toString();
	}

	public static void writeContentToFile(String content, File file) throws IOException {
		OutputStream fos = null;
		try {
			fos = new BufferedOutputStream (new FileOutputStream(file));
			// getBytes uses the platform default charset, so the bytes written depend on the
			// platform.
			byte[] array = content.getBytes();
			fos.write(array);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	public static void writeContentToFile(InputStream is, File file) throws IOException {
		OutputStream fos = null;
		try {
			fos = new BufferedOutputStream (new FileOutputStream(file));
			byte[] array = new byte[2048];
			int nbread=0;
			// Copies until end of input; the input stream is not closed here, so closing it is
			// left to the caller.
			while ((nbread = is.read(array)) > -1) {
				fos.write(array, 0, nbread );	
			}			
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}


	public static byte[] getFileBytes(File file) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(file));

			byte[] array = new byte[2000];
			int read = 0;
			while ((read = fis.read(array)) > -1) {
				baos.write(array, 0, read);
			}
			baos.close();
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return baos.toByteArray();
	}

	public static void writeBytesToFile(byte[] data, File file) throws IOException {
		OutputStream fos = null;
		try {
			fos = new BufferedOutputStream (new FileOutputStream(file));						
			fos.write(data);			
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	public static boolean deleteDir(File dir) {
		// The contents are removed first, because File.delete fails on a non-empty directory.
		cleanDir(dir);
		return dir.delete();
	}

	/**
	 * Removes all the contents from the specified directory.
	 * Directories whose canonical path differs from their absolute
	 * path (e.g. links) are left untouched.
	 * 
	 * @param dir the directory to clean.
	 * @return false if the directory could not be resolved or is a link, true otherwise
	 */
	public static boolean cleanDir(File dir) {
		File candir;
		try {
			candir = dir.getCanonicalFile();
		} catch (IOException e) {
			return false;
		}
		if (!candir.equals(dir.getAbsoluteFile()))
			return false;

		File[] files = candir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				boolean deleted = file.delete();
				// A file or an empty directory goes with the first delete; a non-empty directory
				// fails it and is emptied and removed through deleteDir, to any depth.
				if (!deleted && file.isDirectory()) {
					deleteDir(file);
				}
			}
			return true;
		} else
			return true;
	}

	public static long getDirectorySize(File file) {
		long result = 0;
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (int i=0;i<listFiles.length;i++) {
				// Sums the lengths of regular files at any depth; a plain file passed in returns
				// its own length.
				result+=getDirectorySize(listFiles[i]);
			}
		} else {
			result = file.length();
		}
		return result;
	}

	public static int replaceString(File file, String stringToReplace, String newString)
	throws IOException {
		int nbReplacedString = 0;
		BufferedReader bufferedReader = null;
		bufferedReader = new BufferedReader(new FileReader(file));
		Vector<String> readLines = new Vector<String>();
		String readLine;

		while ((readLine = bufferedReader.readLine()) != null) {
			StringBuffer str = new StringBuffer(256);
			for (int i = 0; i < readLine.length(); ++i) {
				// On line "aaa", replacing "aa" with "b": a match at 0 appends "b" and the index
				// jumps to 2, where no match fits, so the line becomes "ba" and one replacement is
				// counted.
				if (readLine.regionMatches(i, stringToReplace, 0, stringToReplace
						.length())) {
					str.append(newString);
					i += stringToReplace.length() - 1;
					nbReplacedString++;
				} else {
					str.append(readLine.charAt(i));
				}
			}
			readLines.addElement(str.toString());
		}
		bufferedReader.close();

		// Each line is handled alone, so matches never span lines; newLine writes the platform
		// separator after every line, including the last.
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
		for (int numLine = 0; numLine < readLines.size(); ++numLine) {
			bufferedWriter.write(readLines.elementAt(numLine));
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		return nbReplacedString;
	}

	public static void deleteHierarchy(File file) throws IOException {
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (int i=0;i<listFiles.length;i++) {
				deleteHierarchy(listFiles[i]);
			}		
			// The emptied folder is deleted here, so the exists check below finds it gone and does
			// nothing more.
			if (file.exists()) {
				if (!file.delete()) {
					throw new IOException("folder "+file.getAbsolutePath()+" cannot be deleted");
				}
			}
		} 
		if (file.exists()) {
			if (!file.delete()) {
				throw new IOException("file "+file.getAbsolutePath()+" cannot be deleted");
			}
		}
	}

	public static String replaceIllegals(String fileName, char replaceChar) {
		String result = fileName;
		char[] illegalChars = new char[]{'/', '\\', ':', '*', '?', '<', '>', '|'};
		for (int i=0;i<illegalChars.length;i++) {
			// With '_' as the replacement, "a/b:c?.txt" becomes "a_b_c_.txt".
			result = result.replace(illegalChars[i], replaceChar);
		}
		return result;
	}


}
