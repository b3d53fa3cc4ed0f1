/*
 * Exercises the file helpers end to end in a JUnit temporary directory. It writes and reads text,
 * encoded text and bytes, replaces a string in place, then checks the digest, the directory size
 * and name sanitising, and finally runs the three deletion helpers on nested trees.
 */
package com.melmelin.util.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailFileHelperTest {

	@TempDir
	File dir;

	@Test
	void fileHelpers() throws Exception {
		File sub = new File(dir, "sub");
		File deep = new File(sub, "deep");
		assertTrue(deep.mkdirs());
		File text = new File(sub, "a.txt");
		MailFileHelper.writeContentToFile("one two\none two one\n", text);
		assertEquals("one two\none two one\n", MailFileHelper.getFileContent(text));
		// "one" occurs three times across the two lines, so the count is 3. The rewritten file
		// then ends each line with the platform separator rather than the \n that was written.
		assertEquals(3, MailFileHelper.replaceString(text, "one", "1"));
		assertEquals("1 two" + System.lineSeparator() + "1 two 1" + System.lineSeparator(), MailFileHelper.getFileContent(text));

		File latin = new File(deep, "b.txt");
		MailFileHelper.writeContentToFile(new ByteArrayInputStream("\u00e9t\u00e9".getBytes(StandardCharsets.ISO_8859_1)), latin);
		assertEquals("\u00e9t\u00e9", MailFileHelper.getFileContent(latin, "ISO-8859-1"));
		assertEquals("plain", MailFileHelper.getFileContent(new ByteArrayInputStream("plain".getBytes())));
		byte[] data = new byte[5000];
		// A non-zero last byte checks that the array is read back to its very end.
		data[4999] = 7;
		File bin = new File(deep, "c.bin");
		MailFileHelper.writeBytesToFile(data, bin);
		assertArrayEquals(data, MailFileHelper.getFileBytes(bin));

		// Expected value: the lowercase hex of the 16-byte digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(MailFileHelper.getDigest("abc".getBytes())));
		// The size sums every file under dir: the rewritten a.txt, the 3 ISO-8859-1 bytes of b.txt
		// and the 5000 of c.bin. Directories themselves add nothing.
		assertEquals(text.length() + 3 + 5000, MailFileHelper.getDirectorySize(dir));
		assertEquals("a_b_c_d_e_f_g_h_i", MailFileHelper.replaceIllegals("a/b\\c:d*e?f<g>h|i", '_'));

		// cleanDir empties sub, including the deep subtree holding files, but keeps sub itself.
		// deleteDir then removes sub.
		assertTrue(MailFileHelper.cleanDir(sub));
		assertTrue(sub.isDirectory());
		assertEquals(0, sub.list().length);
		assertTrue(MailFileHelper.deleteDir(sub));
		assertFalse(sub.exists());
		File tree = new File(dir, "t/u");
		assertTrue(tree.mkdirs());
		MailFileHelper.writeBytesToFile(data, new File(tree, "d.bin"));
		MailFileHelper.deleteHierarchy(new File(dir, "t"));
		assertEquals(0, dir.list().length);
	}

	@Test
	void bytesOfAMissingFileThrow() {
		assertThrows(IOException.class, () -> MailFileHelper.getFileBytes(new File(dir, "missing.bin")));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
