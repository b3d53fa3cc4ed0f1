package com.melmelin.util.files.diff;

import com.melmelin.util.Cancellable;
import com.melmelin.util.CancellableImpl;
import com.melmelin.util.files.diff.MergeResultItem.DefaultVersion;
import com.melmelin.util.files.diff.MergeResultItem.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Line-based three-way merge. Each side is matched to the ancestor by a longest common subsequence
 * of lines. Ancestor lines matched on both sides, in step, are stable; each stretch between stable
 * lines becomes one block, classified by what each side did to it.
 */
public class Diff {

	/** Always cancelled: a merge with it matches only the common start and end of each side. */
	private static final Cancellable QUICK = new CancellableImpl();

	static {
		QUICK.cancel();
	}

	/**
	 * Merges the whole texts. Once cancellable is cancelled, the remaining matching is coarse
	 * (common start and end only), so the call still returns soon with a valid result. Each side's
	 * file has as many rows for a block as the block takes in the merge window.
	 */
	public static MergeResult merge(String ancestorText, String leftText, String rightText, Cancellable cancellable, boolean ignoreWhitespace) {
		FileLine[] ancestorLines = parse(ancestorText);
		FileLine[] leftLines = parse(leftText);
		FileLine[] rightLines = parse(rightText);
		Map<String, Integer> ids = new HashMap<String, Integer>();
		int[] ancestorKeys = ids(ancestorLines, ids, ignoreWhitespace);
		int[] leftKeys = ids(leftLines, ids, ignoreWhitespace);
		int[] rightKeys = ids(rightLines, ids, ignoreWhitespace);
		int[] leftMatches = match(ancestorKeys, leftKeys, cancellable);
		int[] rightMatches = match(ancestorKeys, rightKeys, cancellable);
		List<MergeResultItem> items = new ArrayList<MergeResultItem>();
		ArrayList<FileLine> leftRows = new ArrayList<FileLine>();
		ArrayList<FileLine> rightRows = new ArrayList<FileLine>();
		int ancestorIndex = 0;
		int leftIndex = 0;
		int rightIndex = 0;
		while (true) {
			int ancestorStart = ancestorIndex;
			int leftStart = leftIndex;
			int rightStart = rightIndex;
			while (ancestorIndex < ancestorLines.length && leftMatches[ancestorIndex] == leftIndex && rightMatches[ancestorIndex] == rightIndex) {
				ancestorIndex++;
				leftIndex++;
				rightIndex++;
			}
			if (ancestorIndex > ancestorStart) {
				add(items, leftRows, rightRows, new MergeResultItem(Type.NO_CONFLICT, DefaultVersion.LEFT,
						version(leftLines, leftStart, leftIndex, FileLine.UNCHANGED, 0),
						version(rightLines, rightStart, rightIndex, FileLine.UNCHANGED, 0)));
			}
			if (ancestorIndex == ancestorLines.length && leftIndex == leftLines.length && rightIndex == rightLines.length) {
				break;
			}
			// the unstable stretch runs up to the next ancestor line matched on both sides
			int ancestorEnd = ancestorIndex;
			while (ancestorEnd < ancestorLines.length && (leftMatches[ancestorEnd] < 0 || rightMatches[ancestorEnd] < 0)) {
				ancestorEnd++;
			}
			int leftEnd = leftLines.length;
			int rightEnd = rightLines.length;
			if (ancestorEnd < ancestorLines.length) {
				leftEnd = leftMatches[ancestorEnd];
				rightEnd = rightMatches[ancestorEnd];
			}
			boolean leftChanged = !same(ancestorKeys, ancestorIndex, ancestorEnd, leftKeys, leftIndex, leftEnd);
			boolean rightChanged = !same(ancestorKeys, ancestorIndex, ancestorEnd, rightKeys, rightIndex, rightEnd);
			boolean inserted = ancestorIndex == ancestorEnd;
			Type type;
			DefaultVersion defaultVersion = DefaultVersion.LEFT;
			if (!leftChanged || !rightChanged) {
				// one side changed: it is the default, and a deletion of kept lines is a warning
				boolean deleted;
				if (leftChanged) {
					deleted = leftEnd == leftIndex;
				} else {
					defaultVersion = DefaultVersion.RIGHT;
					deleted = rightEnd == rightIndex;
				}
				type = deleted ? Type.WARNING_DELETE : Type.NO_CONFLICT;
			} else if (same(leftKeys, leftIndex, leftEnd, rightKeys, rightIndex, rightEnd)) {
				type = Type.NO_CONFLICT;
			} else if (inserted) {
				type = Type.WARNING_ORDER;
			} else {
				type = Type.CONFLICT;
			}
			int status = FileLine.MODIFIED;
			if (type == Type.CONFLICT) {
				status = FileLine.CONFLICT;
			} else if (inserted) {
				status = FileLine.INSERTED;
			}
			int ancestorCount = ancestorEnd - ancestorIndex;
			add(items, leftRows, rightRows, new MergeResultItem(type, defaultVersion,
					version(leftLines, leftIndex, leftEnd, leftChanged ? status : FileLine.UNCHANGED, leftChanged ? ancestorCount : 0),
					version(rightLines, rightIndex, rightEnd, rightChanged ? status : FileLine.UNCHANGED, rightChanged ? ancestorCount : 0)));
			ancestorIndex = ancestorEnd;
			leftIndex = leftEnd;
			rightIndex = rightEnd;
		}
		return new MergeResult(new ParsedFile(leftRows.toArray(new FileLine[leftRows.size()])),
				new ParsedFile(rightRows.toArray(new FileLine[rightRows.size()])), items);
	}

	/** Same contract as merge, with coarse matching; never cancelled, always returns. */
	public static MergeResult quickMerge(String ancestorText, String leftText, String rightText, boolean ignoreWhitespace) {
		return merge(ancestorText, leftText, rightText, QUICK, ignoreWhitespace);
	}

	/** The contents of the numbered lines joined by line separators, with no trailing one. */
	public static String buildText(ArrayList<FileLine> lines) {
		String separator = System.getProperty("line.separator");
		StringBuilder text = new StringBuilder();
		boolean first = true;
		for (FileLine line : lines) {
			if (line.getIndex() < 0) {
				continue;
			}
			if (!first) {
				text.append(separator);
			}
			text.append(line.getContent());
			first = false;
		}
		return text.toString();
	}

	/** Splits a text after each CRLF, CR or LF; a last line without line end has type NONE. */
	private static FileLine[] parse(String text) {
		ArrayList<FileLine> lines = new ArrayList<FileLine>();
		int start = 0;
		for (int k = 0; k < text.length(); k++) {
			char character = text.charAt(k);
			if (character == '\n' || character == '\r') {
				FileLine.EolType eolType = FileLine.EolType.LF;
				if (character == '\r') {
					boolean crlf = k + 1 < text.length() && text.charAt(k + 1) == '\n';
					eolType = crlf ? FileLine.EolType.CRLF : FileLine.EolType.CR;
				}
				lines.add(new FileLine(lines.size() + 1, text.substring(start, k), eolType, FileLine.UNCHANGED));
				if (eolType == FileLine.EolType.CRLF) {
					k++;
				}
				start = k + 1;
			}
		}
		if (start < text.length()) {
			lines.add(new FileLine(lines.size() + 1, text.substring(start), FileLine.EolType.NONE, FileLine.UNCHANGED));
		}
		return lines.toArray(new FileLine[lines.size()]);
	}

	/** One number per distinct line content (without leading white space when it is ignored). */
	private static int[] ids(FileLine[] lines, Map<String, Integer> ids, boolean ignoreWhitespace) {
		int[] keys = new int[lines.length];
		for (int k = 0; k < lines.length; k++) {
			String key = lines[k].getContent();
			if (ignoreWhitespace) {
				key = key.replaceFirst("^\\s+", "");
			}
			Integer id = ids.get(key);
			if (id == null) {
				id = ids.size();
				ids.put(key, id);
			}
			keys[k] = id;
		}
		return keys;
	}

	/**
	 * For each ancestor line, the index of the line of the other side it is matched to, or -1: the
	 * common start and end, then a longest common subsequence of the rest unless cancellable is
	 * cancelled.
	 */
	private static int[] match(int[] ancestorKeys, int[] otherKeys, Cancellable cancellable) {
		int[] matches = new int[ancestorKeys.length];
		Arrays.fill(matches, -1);
		int start = 0;
		int ancestorEnd = ancestorKeys.length;
		int otherEnd = otherKeys.length;
		while (start < ancestorEnd && start < otherEnd && ancestorKeys[start] == otherKeys[start]) {
			matches[start] = start;
			start++;
		}
		while (ancestorEnd > start && otherEnd > start && ancestorKeys[ancestorEnd - 1] == otherKeys[otherEnd - 1]) {
			ancestorEnd--;
			otherEnd--;
			matches[ancestorEnd] = otherEnd;
		}
		if (cancellable.isCancelled()) {
			return matches;
		}
		// commonLengths[i][j]: length of the longest common subsequence of the rests from i and j
		int[][] commonLengths = new int[ancestorEnd - start + 1][otherEnd - start + 1];
		for (int i = ancestorEnd - 1; i >= start; i--) {
			if (cancellable.isCancelled()) {
				return matches;
			}
			for (int j = otherEnd - 1; j >= start; j--) {
				if (ancestorKeys[i] == otherKeys[j]) {
					commonLengths[i - start][j - start] = commonLengths[i - start + 1][j - start + 1] + 1;
				} else {
					commonLengths[i - start][j - start] = Math.max(commonLengths[i - start + 1][j - start], commonLengths[i - start][j - start + 1]);
				}
			}
		}
		int i = start;
		int j = start;
		while (i < ancestorEnd && j < otherEnd) {
			if (ancestorKeys[i] == otherKeys[j]) {
				matches[i] = j;
				i++;
				j++;
			} else if (commonLengths[i - start + 1][j - start] >= commonLengths[i - start][j - start + 1]) {
				i++;
			} else {
				j++;
			}
		}
		return matches;
	}

	private static boolean same(int[] firstKeys, int firstStart, int firstEnd, int[] secondKeys, int secondStart, int secondEnd) {
		if (firstEnd - firstStart != secondEnd - secondStart) {
			return false;
		}
		for (int k = 0; k < firstEnd - firstStart; k++) {
			if (firstKeys[firstStart + k] != secondKeys[secondStart + k]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies lines [from, to) with the given status; a side with no line gets one placeholder row
	 * per deleted ancestor line.
	 */
	private static ArrayList<FileLine> version(FileLine[] lines, int from, int to, int status, int deletedCount) {
		ArrayList<FileLine> version = new ArrayList<FileLine>();
		for (int k = from; k < to; k++) {
			version.add(new FileLine(lines[k].getIndex(), lines[k].getContent(), lines[k].getEolType(), status));
		}
		if (from == to) {
			for (int k = 0; k < deletedCount; k++) {
				version.add(new FileLine(-1, "", FileLine.EolType.NONE, FileLine.DELETED));
			}
		}
		return version;
	}

	/**
	 * Adds the block, and its rows to each side: the block's lines, then blank placeholder rows up
	 * to the rows the block takes in the merge window.
	 */
	private static void add(List<MergeResultItem> items, ArrayList<FileLine> leftRows, ArrayList<FileLine> rightRows, MergeResultItem item) {
		items.add(item);
		addRows(leftRows, item.getLeftVersion(), item.getLineCount());
		addRows(rightRows, item.getRightVersion(), item.getLineCount());
	}

	private static void addRows(ArrayList<FileLine> rows, ArrayList<FileLine> version, int rowCount) {
		rows.addAll(version);
		for (int k = version.size(); k < rowCount; k++) {
			rows.add(new FileLine(-1, "", FileLine.EolType.NONE, FileLine.UNCHANGED));
		}
	}
}
