package com.melmelin.util.files.diff;

import java.util.ArrayList;

/**
 * One block of a merge: the left and right lines that stand for the same ancestor lines.
 * NO_CONFLICT: unchanged, changed on one side only or changed alike on both (default: the
 * changed side). CONFLICT: both sides changed the same ancestor lines differently.
 * WARNING_DELETE: one side deleted ancestor lines the other kept unchanged (default: the
 * deleting side). WARNING_ORDER: both sides inserted different lines at the same place.
 */
public class MergeResultItem {

	public enum Type { NO_CONFLICT, CONFLICT, WARNING_DELETE, WARNING_ORDER }

	public enum DefaultVersion { LEFT, RIGHT }

	private Type type;
	private DefaultVersion defaultVersion;
	private ArrayList<FileLine> leftVersion;
	private ArrayList<FileLine> rightVersion;

	public MergeResultItem(Type type, DefaultVersion defaultVersion, ArrayList<FileLine> leftVersion, ArrayList<FileLine> rightVersion) {
		this.type = type;
		this.defaultVersion = defaultVersion;
		this.leftVersion = leftVersion;
		this.rightVersion = rightVersion;
	}

	public Type getType() {
		return type;
	}

	public DefaultVersion getDefaultVersion() {
		return defaultVersion;
	}

	public ArrayList<FileLine> getLeftVersion() {
		return leftVersion;
	}

	public ArrayList<FileLine> getRightVersion() {
		return rightVersion;
	}

	/** Rows the block needs in the merged view: both versions one after the other for WARNING_ORDER. */
	public int getLineCount() {
		int left = leftVersion.size(), right = rightVersion.size();
		return type == Type.WARNING_ORDER ? left + right : Math.max(left, right);
	}
}
