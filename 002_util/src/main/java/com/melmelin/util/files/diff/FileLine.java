package com.melmelin.util.files.diff;

/**
 * One line of a file (its content without the line end), with its status against the common
 * ancestor. A placeholder row has index -1: it stands, on one side, for an ancestor line that side
 * deleted (status DELETED), or fills a block to the rows it takes in the merge window (status
 * UNCHANGED), so both sides stay aligned; it has empty content and is never merged.
 */
public class FileLine {

	public enum EolType { NONE, CR, LF, CRLF }

	/** Line statuses, as the views colour them. */
	public static final int INSERTED = -1;
	public static final int UNCHANGED = 0;
	public static final int MODIFIED = 3;
	/** Only on placeholder rows: the ancestor line was deleted on this side. */
	public static final int DELETED = 4;
	public static final int CONFLICT = 6;

	private int index;
	private String content;
	private EolType eolType;
	private int status;

	public FileLine(int index, String content, EolType eolType, int status) {
		this.index = index;
		this.content = content;
		this.eolType = eolType;
		this.status = status;
	}

	/** The line number (from 1), or -1 for a placeholder row. */
	public int getIndex() {
		return index;
	}

	public String getContent() {
		return content;
	}

	public EolType getEolType() {
		return eolType;
	}

	public int getStatus() {
		return status;
	}
}
