/*
 * Holds what Diff.merge builds: the left and right files, padded so their rows line up block by
 * block, and the ordered blocks that span those rows.
 */
package com.melmelin.util.files.diff;

import java.util.List;

public class MergeResult {
	private ParsedFile leftFile;
	private ParsedFile rightFile;
	private List<MergeResultItem> mergeItems;

	public MergeResult(ParsedFile leftFile, ParsedFile rightFile, List<MergeResultItem> mergeItems) {
		this.leftFile = leftFile;
		this.rightFile = rightFile;
		this.mergeItems = mergeItems;
	}

	public ParsedFile getLeftFile() {
		return leftFile;
	}

	public ParsedFile getRightFile() {
		return rightFile;
	}

	/** The blocks, ordered, covering both files top to bottom. */
	public List<MergeResultItem> getMergeItems() {
		return mergeItems;
	}
}
