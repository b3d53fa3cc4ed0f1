package com.melmelin.util.files.diff;

/**
 * One side of a merge: its lines top to bottom with their status, placeholder rows included.
 */
public class ParsedFile {
	private FileLine[] lines;

	public ParsedFile(FileLine[] lines) {
		this.lines = lines;
	}

	public FileLine[] getLines() {
		return lines;
	}
}
