package com.melmelin.util.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.smtp.SmtpConnection;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.smtp.SmtpState;
import com.icegreen.greenmail.smtp.commands.MailCommand;
import com.icegreen.greenmail.smtp.commands.SmtpCommand;
import com.icegreen.greenmail.smtp.commands.SmtpCommandRegistry;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import sample.MailTemplateSample;

class SmtpHelperTest {

	@TempDir
	File dir;

	private GreenMail server;
	private SmtpCommand plainMail;
	/**
	 * Cloned when JUnit builds the test instance, which by default happens once per test method.
	 * This snapshot lets stop restore the host and port as they were before the test.
	 */
	private final Properties savedProps = (Properties) System.getProperties().clone();
	private static final String[] MAIL_PROPS = {"mail.smtp.host", "mail.smtp.port"};

	// GreenMail 1.6 offers AUTH but never requires it: this MAIL command refuses senders that did not log in.
	@SuppressWarnings("unchecked")
	private static Map<String, SmtpCommand> commands() throws Exception {
		// The registry's command table is a private static map, so reflection is used to reach it.
		// A replaced entry holds for every GreenMail server in this JVM until stop puts the old
		// one back.
		Field f = SmtpCommandRegistry.class.getDeclaredField("commands");
		f.setAccessible(true);
		return (Map<String, SmtpCommand>) f.get(null);
	}

	@BeforeEach
	void start() throws Exception {
		// put returns the command it replaced, which is kept in plainMail so stop can restore it.
		plainMail = commands().put("MAIL", new MailCommand() {
			public void execute(SmtpConnection conn, SmtpState state, SmtpManager manager, String line) {
				if (conn.isAuthenticated()) {
					super.execute(conn, state, manager, line);
				} else {
					conn.send("530 5.7.0 Authentication required");
				}
			}
		});
		// Port 0 is passed here, and the helpers read the actual port back from
		// server.getSmtp().getPort(). The one configured account logs in as "shop" with "secret".
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("shop@example.org", "shop", "secret"));
		server.start();
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
		commands().put("MAIL", plainMail);
		// sendMail stores host and port in the system properties
		for (String key : MAIL_PROPS) {
			if (savedProps.containsKey(key)) System.getProperties().put(key, savedProps.get(key));
			else System.getProperties().remove(key);
		}
	}

	private void send(String to, String login, String template, ProgressListener listener) throws Exception {
		// Binds only NAME, to Ana. Every other placeholder gets null.
		send(name -> "NAME".equals(name) ? "Ana" : null, to, login, template, listener);
	}

	private void send(MailAttributeBinder binder, String to, String login, String template, ProgressListener listener) throws Exception {
		// A null login also sends a null password. With a login, the password is always "secret",
		// matching the configured user.
		SmtpHelper.sendMail(binder, true, "Hello", "Shop <shop@example.org>",
				"shop@example.org", to, "127.0.0.1", server.getSmtp().getPort(), login, login == null ? null : "secret",
				template, "ISO-8859-1", listener);
	}

	@Test
	void sendsTemplateWithInlinePicturesProgressAndLogin() throws Exception {
		File pic = new File(dir, "pic.jpg");
		byte[] picBytes = new byte[20000];
		// A varying byte pattern, so a truncated or altered attachment would not compare equal.
		for (int i = 0; i < picBytes.length; i++) picBytes[i] = (byte) (i * 31);
		Files.write(pic.toPath(), picBytes);
		Files.write(new File(dir, "bg.gif").toPath(), new byte[] {'G', 'I', 'F'});
		File template = new File(dir, "mail.html");
		// NAME appears twice and X is unbound, so the expected body shows both NAMEs replaced and
		// %%X%% removed. The é characters are stored in ISO-8859-1, the charset the helper passes.
		Files.write(template.toPath(), ("<html><body background=\"bg.gif\"><p>Bonjour %%NAME%%, \u00e9t\u00e9 %%NAME%%%%X%%!</p>"
				+ "<img src=\"pic.jpg\" alt=\"x\"></body></html>").getBytes(StandardCharsets.ISO_8859_1));
		List<String> calls = new ArrayList<>();
		ProgressListener listener = new ProgressListener() {
			public void onProgressUpdate(String fileName, long read, long total) {
				calls.add(fileName + ":" + read + "/" + total);
			}
			public void onInlinePictureAppended(String fileName, long total) {
				calls.add("inline " + fileName + ":" + total);
			}
		};

		// without the login the server refuses the mail
		assertThrows(MessagingException.class, () -> send("Ana <ana@example.org>", null, template.getPath(), null));
		assertEquals(0, server.getReceivedMessages().length);

		send("Ana <ana@example.org>", "shop", template.getPath(), listener);
		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(1, received.length);
		MimeMultipart mp = (MimeMultipart) received[0].getContent();
		assertTrue(mp.getContentType().startsWith("multipart/related"));
		// Three parts: the HTML body, then the background picture, then the img picture, in the
		// order they appear in the page.
		assertEquals(3, mp.getCount());
		String html = (String) mp.getBodyPart(0).getContent();
		MimeBodyPart bg = (MimeBodyPart) mp.getBodyPart(1), img = (MimeBodyPart) mp.getBodyPart(2);
		// Content-IDs come back in angle brackets, while the body cites them without brackets
		// after "cid:".
		String bgId = bg.getContentID().replaceAll("[<>]", ""), imgId = img.getContentID().replaceAll("[<>]", "");
		assertTrue(imgId.matches("id\\.\\w+\\.jpg"), imgId);
		assertEquals("<html><body background=\"cid:" + bgId + "\"><p>Bonjour Ana, \u00e9t\u00e9 Ana!</p><img src=\"cid:"
				+ imgId + "\" alt=\"x\"></body></html>", html);
		assertEquals("inline", img.getDisposition());
		assertArrayEquals(picBytes, MailFileHelper.getFileBytes(writeTo(img)));
		// The listener must have been told of the 20000-byte inline picture and of a read reaching
		// 20000 of 20000.
		assertTrue(calls.contains("inline " + pic.getAbsolutePath() + ":20000"), calls.toString());
		assertTrue(calls.contains(pic.getAbsolutePath() + ":20000/20000"), calls.toString());
	}

	@Test
	void sampleBinderAndListenerFillTheTemplate() throws Exception {
		File pic = new File(dir, "p.gif");
		Files.write(pic.toPath(), new byte[] {'G', 'I', 'F'});
		File template = new File(dir, "sample.html");
		Files.write(template.toPath(), "<p>%%PARAMETER1%% %%PARAMETER2%%<img src=\"p.gif\"></p>".getBytes());
		MailTemplateSample sample = new MailTemplateSample();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// The sample's binder and listener are inner classes, so they are created through a
			// sample instance. The listener prints, which is why stdout is captured.
			send(sample.new SampleAttributeBinder(), "to@example.org", "shop", template.getPath(), sample.new SampleProgressListener());
		} finally {
			System.setOut(stdout);
		}
		MimeMultipart mp = (MimeMultipart) server.getReceivedMessages()[0].getContent();
		assertTrue(((String) mp.getBodyPart(0).getContent()).startsWith("<p>VALUE1 VALUE2<img"));
		String log = out.toString(), p = pic.getAbsolutePath();
		// The sample listener's lines carry the picture's absolute path and its 3-byte size.
		assertTrue(log.contains("on picture found:" + p + ",size:3") && log.contains("update for:" + p + ":3/3"), log);
	}

	private File writeTo(MimeBodyPart part) throws Exception {
		File f = new File(dir, "out.bin");
		part.saveFile(f);
		return f;
	}

	@Test
	void badAddressThrowsAddressExceptionBeforeSending() throws Exception {
		// MailTarget splits "Name <address>" into a display string and an address.
		MailTarget t = MailTarget.getMailTarget("Ana Lopez <ana@example.org>");
		assertEquals("ana@example.org", t.getAddress());
		assertEquals("Ana Lopez", t.getDisplayString());
		File template = new File(dir, "t.txt");
		Files.write(template.toPath(), "x".getBytes());
		// The malformed recipient fails with AddressException while a valid login is given, and
		// the server receives nothing.
		assertThrows(AddressException.class, () -> send("ana@@example..org", "shop", template.getPath(), null));
		assertEquals(0, server.getReceivedMessages().length);
	}
}
