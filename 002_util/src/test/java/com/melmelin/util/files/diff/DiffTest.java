package com.melmelin.util.files.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melmelin.util.CancellableImpl;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Diff.merge, the line merge under the merge tool. */
class DiffTest {

	/** Blocks as type+default(left lines/right lines); a line is its content ("-" for a placeholder) and #status unless unchanged. */
	private static String dump(MergeResult result) {
		StringBuilder sb = new StringBuilder();
		for (MergeResultItem item : result.getMergeItems()) {
			sb.append(sb.length() > 0 ? " " : "").append("NCDO".charAt(item.getType().ordinal()))
					.append(item.getDefaultVersion().name().charAt(0)).append('(').append(lines(item.getLeftVersion()))
					.append('/').append(lines(item.getRightVersion())).append(')');
		}
		return sb.toString();
	}

	private static String lines(ArrayList<FileLine> lines) {
		StringBuilder sb = new StringBuilder();
		for (FileLine line : lines) {
			sb.append(sb.length() > 0 ? "," : "").append(line.getIndex() < 0 ? "-" : line.getContent());
			if (line.getStatus() != FileLine.UNCHANGED) sb.append('#').append(line.getStatus());
		}
		return sb.toString();
	}

	private static String merge(String o, String l, String r, boolean ws) {
		return dump(Diff.merge(o, l, r, new CancellableImpl(), ws));
	}

	@Test
	void identicalFilesGiveOneUnchangedBlock() {
		assertEquals("NL(a,b/a,b)", merge("a\nb\n", "a\nb\n", "a\nb\n", false));
		assertEquals("", merge("", "", "", false));
	}

	@Test
	void oneSidedChangesTakeTheChangedSide() {
		assertEquals("NL(a/a) NR(b/B#3) NL(c,x/c,x) NL(Y#3/y) NL(z/z)",
				merge("a\nb\nc\nx\ny\nz\n", "a\nb\nc\nx\nY\nz\n", "a\nB\nc\nx\ny\nz\n", false));
		// an insertion on one side only, and the same change on both sides
		assertEquals("NL(a/a) NR(/n#-1) NL(b/b) NL(C#3/C#3)", merge("a\nb\nc\n", "a\nb\nC\n", "a\nn\nb\nC\n", false));
	}

	@Test
	void deletionsWarnAgainstKeptLinesAndConflictWithEdits() {
		// left deletes b, right keeps it: a delete warning that takes the deletion
		MergeResult kept = Diff.merge("a\nb\nc\n", "a\nc\n", "a\nb\nc\n", new CancellableImpl(), false);
		assertEquals("NL(a/a) DL(-#4/b) NL(c/c)", dump(kept));
		assertEquals("", Diff.buildText(kept.getMergeItems().get(1).getLeftVersion()));
		assertEquals("DR(b/-#4)", merge("b\n", "b\n", "", false));
		// left deletes b, right edits it: a conflict
		assertEquals("NL(a/a) CL(-#4/B#6) NL(c/c)", merge("a\nb\nc\n", "a\nc\n", "a\nB\nc\n", false));
		assertEquals("NL(a/a) CL(b1#6,b2#6/B#6) NL(c/c)", merge("a\nb\nc\n", "a\nb1\nb2\nc\n", "a\nB\nc\n", false));
	}

	@Test
	void differentInsertionsAtOnePlaceWarnOfTheOrder() {
		MergeResult result = Diff.merge("a\nc\n", "a\nx\nc\n", "a\ny1\ny2\nc\n", new CancellableImpl(), false);
		assertEquals("NL(a/a) OL(x#-1/y1#-1,y2#-1) NL(c/c)", dump(result));
		assertEquals(3, result.getMergeItems().get(1).getLineCount());
		assertEquals("y1" + System.getProperty("line.separator") + "y2", Diff.buildText(result.getMergeItems().get(1).getRightVersion()));
		assertEquals("a,x#-1,-,-,c a,y1#-1,y2#-1,-,c", rows(result));
	}

	/** Each side's file as the merge window's columns show it, one row per row there. */
	private static String rows(MergeResult result) {
		return lines(new ArrayList<FileLine>(Arrays.asList(result.getLeftFile().getLines()))) + " "
				+ lines(new ArrayList<FileLine>(Arrays.asList(result.getRightFile().getLines())));
	}

	@Test
	void eachSideHasTheRowsOfItsColumnSoLaterChangesStayAtTheirRow() {
		// left inserts three lines, right changes a later line
		MergeResult result = Diff.merge("a\nb\nc\n", "a\nn1\nn2\nn3\nb\nc\n", "a\nb\nC\n", new CancellableImpl(), false);
		assertEquals("a,n1#-1,n2#-1,n3#-1,b,c a,-,-,-,b,C#3", rows(result));
		// deleted ancestor lines keep their own placeholders, a shorter changed block is padded
		assertEquals("a,-#4,-#4,d a,x#6,-,d", rows(Diff.merge("a\nb\nc\nd\n", "a\nd\n", "a\nx\nd\n", new CancellableImpl(), false)));
	}

	@Test
	void leadingWhiteSpaceIsIgnoredOnlyWhenAsked() {
		String o = "a\n  b\nx\nc\n", l = "a\n  b\nx\nC\n", r = "a\n\tb\nx\nc\n";
		assertEquals("NL(a/a) NR(  b/\tb#3) NL(x/x) NL(C#3/c)", merge(o, l, r, false));
		assertEquals("NL(a,  b,x/a,\tb,x) NL(C#3/c)", merge(o, l, r, true));
		// trailing white space still counts
		assertEquals("NR(a/a #3)", merge("a\n", "a\n", "a \n", true));
	}

	@Test
	void lineEndsAreKeptButNotCompared() {
		MergeResult result = Diff.merge("a\r\nb\r\n", "a\r\nB\r\nc", "a\nb\rx\ry", new CancellableImpl(), false);
		assertEquals("NL(a/a) CL(B#6,c#6/b#6,x#6,y#6)", dump(result));
		StringBuilder eols = new StringBuilder();
		for (FileLine line : result.getLeftFile().getLines()) eols.append(line.getEolType()).append(' ');
		for (FileLine line : result.getRightFile().getLines()) eols.append(line.getEolType()).append(' ');
		assertEquals("CRLF CRLF NONE NONE LF CR CR NONE ", eols.toString());
		assertEquals("NL(a/a) NR(b/B#3)", merge("a\r\nb\r\n", "a\nb\n", "a\r\nB", false));
	}

	@Test
	void quickMergeGivesCoarserBlocksOfTheSameMerge() {
		String o = "a\nb\nc\nd\ne\n", l = "a\nB\nc\nD\ne\n";
		assertEquals("NL(a/a) NL(B#3/b) NL(c/c) NL(D#3/d) NL(e/e)", merge(o, l, o, false));
		assertEquals("NL(a/a) NL(B#3,c#3,D#3/b,c,d) NL(e/e)", dump(Diff.quickMerge(o, l, o, false)));
		CancellableImpl cancelled = new CancellableImpl();
		cancelled.cancel();
		assertEquals(dump(Diff.quickMerge(o, l, o, false)), dump(Diff.merge(o, l, o, cancelled, false)));
	}
}
