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
	 * Merges the whole texts. Once c is cancelled, the remaining matching is coarse (common start
	 * and end only), so the call still returns soon with a valid result.
	 */
	public static MergeResult merge(String ancestorText, String leftText, String rightText, Cancellable c, boolean ignoreWhitespace) {
		FileLine[] o = parse(ancestorText), l = parse(leftText), r = parse(rightText);
		Map<String, Integer> ids = new HashMap<String, Integer>();
		int[] ko = ids(o, ids, ignoreWhitespace), kl = ids(l, ids, ignoreWhitespace), kr = ids(r, ids, ignoreWhitespace);
		int[] ml = match(ko, kl, c), mr = match(ko, kr, c);
		List<MergeResultItem> items = new ArrayList<MergeResultItem>();
		ArrayList<FileLine> left = new ArrayList<FileLine>(), right = new ArrayList<FileLine>();
		int i = 0, a = 0, b = 0;
		while (true) {
			int i0 = i, a0 = a, b0 = b;
			while (i < o.length && ml[i] == a && mr[i] == b) {
				i++; a++; b++;
			}
			if (i > i0) add(items, left, right, new MergeResultItem(Type.NO_CONFLICT, DefaultVersion.LEFT,
					version(l, a0, a, FileLine.UNCHANGED, 0), version(r, b0, b, FileLine.UNCHANGED, 0)));
			if (i == o.length && a == l.length && b == r.length) break;
			// the unstable stretch runs up to the next ancestor line matched on both sides
			int j = i;
			while (j < o.length && (ml[j] < 0 || mr[j] < 0)) j++;
			int ae = j < o.length ? ml[j] : l.length, be = j < o.length ? mr[j] : r.length;
			boolean lc = !same(ko, i, j, kl, a, ae), rc = !same(ko, i, j, kr, b, be);
			Type type;
			DefaultVersion dv = DefaultVersion.LEFT;
			if (!lc || !rc) {
				dv = lc ? DefaultVersion.LEFT : DefaultVersion.RIGHT;
				type = (lc ? ae == a : be == b) ? Type.WARNING_DELETE : Type.NO_CONFLICT;
			}
			else if (same(kl, a, ae, kr, b, be)) type = Type.NO_CONFLICT;
			else if (i == j) type = Type.WARNING_ORDER;
			else type = Type.CONFLICT;
			int status = type == Type.CONFLICT ? FileLine.CONFLICT : i == j ? FileLine.INSERTED : FileLine.MODIFIED;
			add(items, left, right, new MergeResultItem(type, dv,
					version(l, a, ae, lc ? status : FileLine.UNCHANGED, lc ? j - i : 0),
					version(r, b, be, rc ? status : FileLine.UNCHANGED, rc ? j - i : 0)));
			i = j; a = ae; b = be;
		}
		return new MergeResult(new ParsedFile(left.toArray(new FileLine[left.size()])),
				new ParsedFile(right.toArray(new FileLine[right.size()])), items);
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
			if (line.getIndex() < 0) continue;
			if (!first) text.append(separator);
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
			char ch = text.charAt(k);
			if (ch == '\n' || ch == '\r') {
				FileLine.EolType eol = ch == '\n' ? FileLine.EolType.LF
						: k + 1 < text.length() && text.charAt(k + 1) == '\n' ? FileLine.EolType.CRLF : FileLine.EolType.CR;
				lines.add(new FileLine(lines.size() + 1, text.substring(start, k), eol, FileLine.UNCHANGED));
				if (eol == FileLine.EolType.CRLF) k++;
				start = k + 1;
			}
		}
		if (start < text.length()) lines.add(new FileLine(lines.size() + 1, text.substring(start), FileLine.EolType.NONE, FileLine.UNCHANGED));
		return lines.toArray(new FileLine[lines.size()]);
	}

	/** One number per distinct line content (without leading white space when it is ignored). */
	private static int[] ids(FileLine[] lines, Map<String, Integer> ids, boolean ignoreWhitespace) {
		int[] keys = new int[lines.length];
		for (int k = 0; k < lines.length; k++) {
			String key = lines[k].getContent();
			if (ignoreWhitespace) key = key.replaceFirst("^\\s+", "");
			Integer id = ids.get(key);
			if (id == null) ids.put(key, id = ids.size());
			keys[k] = id;
		}
		return keys;
	}

	/**
	 * For each ancestor line, the index of the line of x it is matched to, or -1: the common start
	 * and end, then a longest common subsequence of the rest unless c is cancelled.
	 */
	private static int[] match(int[] o, int[] x, Cancellable c) {
		int[] m = new int[o.length];
		Arrays.fill(m, -1);
		int s = 0, e = o.length, f = x.length;
		while (s < e && s < f && o[s] == x[s]) m[s] = s++;
		while (e > s && f > s && o[e - 1] == x[f - 1]) m[--e] = --f;
		if (c.isCancelled()) return m;
		int[][] t = new int[e - s + 1][f - s + 1];
		for (int i = e - 1; i >= s; i--) {
			if (c.isCancelled()) return m;
			for (int j = f - 1; j >= s; j--)
				t[i - s][j - s] = o[i] == x[j] ? t[i - s + 1][j - s + 1] + 1 : Math.max(t[i - s + 1][j - s], t[i - s][j - s + 1]);
		}
		for (int i = s, j = s; i < e && j < f;) {
			if (o[i] == x[j]) m[i++] = j++;
			else if (t[i - s + 1][j - s] >= t[i - s][j - s + 1]) i++;
			else j++;
		}
		return m;
	}

	private static boolean same(int[] x, int xs, int xe, int[] y, int ys, int ye) {
		if (xe - xs != ye - ys) return false;
		for (int k = 0; k < xe - xs; k++) if (x[xs + k] != y[ys + k]) return false;
		return true;
	}

	/** Copies lines [from, to) of x with the given status; a side with no line gets deleted placeholder rows. */
	private static ArrayList<FileLine> version(FileLine[] x, int from, int to, int status, int deleted) {
		ArrayList<FileLine> v = new ArrayList<FileLine>();
		for (int k = from; k < to; k++) v.add(new FileLine(x[k].getIndex(), x[k].getContent(), x[k].getEolType(), status));
		for (int k = 0; from == to && k < deleted; k++) v.add(new FileLine(-1, "", FileLine.EolType.NONE, FileLine.DELETED));
		return v;
	}

	private static void add(List<MergeResultItem> items, ArrayList<FileLine> left, ArrayList<FileLine> right, MergeResultItem item) {
		items.add(item);
		left.addAll(item.getLeftVersion());
		right.addAll(item.getRightVersion());
	}
}
