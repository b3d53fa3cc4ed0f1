/*
 * Checks the smaller mail pieces one by one: the content IDs that Attachment.main prints, the
 * rewriting of inline picture references into cid: links, the stripping of file URLs in
 * Attachment, and the byte counts SmtpFileInputStream passes to its listener.
 */
package com.melmelin.util.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailPartsTest {

	@TempDir
	File dir;

	@Test
	void attachmentMainPrintsAFreshWellFormedContentId() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Attachment.main writes to System.out, so its output is captured here. The original
		// stream is put back in finally even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			Attachment.main(new String[0]);
			Attachment.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] ids = buf.toString().trim().split("\\R");
		assertEquals(2, ids.length);
		for (String id : ids) {
			// Each ID must be "id.", then a run with no white space, angle brackets, quote,
			// percent, slashes, colon, semicolon, comma, at sign, parentheses or square brackets,
			// then ".jpg".
			assertTrue(id.matches("id\\.[^\\s<>\"%/\\\\:;,@()\\[\\]]+\\.jpg"), id);
		}
		assertNotEquals(ids[0], ids[1]);
	}

	@Test
	void pictureWithoutExtensionAndSpacedAttributeGetsTheContentIdAsCid() throws Exception {
		// The picture file has no extension, and the src attribute has spaces before its opening
		// quote. The picture must be found all the same.
		Files.write(new File(dir, "logo").toPath(), new byte[] {1, 2, 3});
		MessageContent message = new MessageContent(new MailTarget(), new MailTarget(), new MailTarget[0],
				new MailTarget[0], new MailTarget[0], "s", "<p><img src=          \"logo\" alt=\"x\"></p>",
				new Attachment[0], new Date());
		MailBuilder.extractInlinePictures(message, dir.getPath(), null);
		Attachment[] ats = message.getAttachments();
		assertEquals(1, ats.length);
		assertTrue(ats[0].isInline());
		// SmtpHelper sends the display name as the Content-ID
		assertEquals("<p><img src=          \"cid:" + ats[0].getDisplayName() + "\" alt=\"x\"></p>", message.getContent());
	}

	@Test
	void fileUrlKeepsTheAbsolutePath() {
		String path = new File(dir, "a.jpg").getAbsolutePath();
		Attachment at = new Attachment("a.jpg", "file://" + path);
		assertEquals(path, at.getFullPath());
		at.setFullPath("FILE://" + path);
		assertEquals(path, at.getFullPath());
	}

	@Test
	void smtpFileInputStreamReportsEveryReadForm() throws Exception {
		File file = new File(dir, "data.bin");
		Files.write(file.toPath(), new byte[] {10, 20, 30, 40, 50, 60, 70});
		long[] last = new long[2];
		ProgressListener listener = new ProgressListener() {
			public void onProgressUpdate(String fileName, long read, long total) {
				assertEquals(file.getAbsolutePath(), fileName);
				last[0] = read;
				last[1] = total;
			}
			public void onInlinePictureAppended(String fileName, long total) {
			}
		};
		try (SmtpFileInputStream in = new SmtpFileInputStream(file, listener)) {
			// The count adds up across read forms: 1 after read(), 3 after reading two bytes into
			// b, and 7 after the four remaining bytes. The final -1 leaves it at 7, and the total
			// stays at the file's 7 bytes.
			assertEquals(10, in.read());
			assertEquals(1, last[0]);
			byte[] b = new byte[2];
			assertEquals(2, in.read(b));
			assertArrayEquals(new byte[] {20, 30}, b);
			assertEquals(3, last[0]);
			byte[] c = new byte[10];
			assertEquals(4, in.read(c, 1, 9));
			assertEquals(50, c[2]);
			assertEquals(7, last[0]);
			assertEquals(7, last[1]);
			assertEquals(-1, in.read(c, 0, 10));
			assertEquals(7, last[0]);
		}
		// A null listener is accepted, and reads still return all the data.
		try (SmtpFileInputStream in = new SmtpFileInputStream(file, null)) {
			assertEquals(7, in.read(new byte[10]));
		}
	}
}
