/*
 * Runs TomcatConfigurator as a command-line tool in a child JVM and checks what it does to a
 * temporary server.xml. The test writes a minimal configuration, then runs the tool with a
 * keystore path, a password and two ports. It checks four results: a byte-for-byte backup of the
 * old file, a JKS keystore holding a key entry, and an HTTP and an HTTPS connector placed before
 * the existing one. A second run reuses a port that is already configured, and the test checks
 * that server.xml is left unchanged.
 */
package com.melmelin.util.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line tool, run in a child JVM as it calls System.exit. */
class TomcatConfiguratorTest {

	/**
	 * The starting configuration has a single Catalina service whose only connector listens on
	 * 8080, so the position of that connector marks where the new ones were inserted.
	 */
	static final String SERVER_XML = "<?xml version='1.0' encoding='utf-8'?>\n"
			+ "<Server port=\"8005\" shutdown=\"SHUTDOWN\">\n"
			+ "  <Service name=\"Catalina\">\n"
			+ "    <Connector port=\"8080\" protocol=\"HTTP/1.1\" />\n"
			+ "    <Engine name=\"Catalina\" defaultHost=\"localhost\" />\n"
			+ "  </Service>\n"
			+ "</Server>\n";

	/**
	 * Builds the command "java -cp <path> TomcatConfigurator args...", which has four fixed slots
	 * followed by the arguments. It merges stderr into stdout and reads the child's output to the
	 * end. It then asserts an exit code of 0, using the output as the failure message, and returns
	 * that output.
	 */
	static String run(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		cmd[1] = "-cp";
		// the class path of this JVM, plus where the tool and its libraries come from (a launcher may hide them)
		cmd[2] = System.getProperty("java.class.path");
		// Each class's code source location is turned into a File through its URI, so the class
		// path holds file-system paths rather than URL text.
		for (Class<?> c : new Class<?>[] { TomcatConfigurator.class, nanoxml.XMLElement.class, org.bouncycastle.jce.provider.BouncyCastleProvider.class })
			cmd[2] += File.pathSeparator + new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
		cmd[3] = TomcatConfigurator.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is drained before waitFor so that the child cannot stall on a full pipe while
		// the test waits for it to exit.
		for (int b; (b = in.read()) > -1;) out.write(b);
		assertEquals(0, p.waitFor(), out.toString());
		return out.toString();
	}

	@Test
	void keystoreBackupAndTwoConnectorsThenAlreadyDefined(@TempDir Path tmp) throws Exception {
		File server = tmp.resolve("server.xml").toFile();
		Files.write(server.toPath(), SERVER_XML.getBytes("UTF-8"));
		String keystore = tmp.resolve("tomcat.jks").toString();

		// The arguments are, in order, the keystore file, its password, the HTTP port and the
		// HTTPS port.
		run(keystore, "secret1", "18080", "18443");
		assertEquals(SERVER_XML, new String(Files.readAllBytes(tmp.resolve("server.xml.backup")), "UTF-8"));
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream ksIn = new FileInputStream(keystore);
		ks.load(ksIn, "secret1".toCharArray());
		ksIn.close();
		assertTrue(ks.isKeyEntry("alias"));
		String conf = new String(Files.readAllBytes(server.toPath()), "UTF-8");
		int service = conf.indexOf("<Service name=\"Catalina\">");
		int http = conf.indexOf("<Connector port=\"18080\"");
		int https = conf.indexOf("<Connector port=\"18443\"");
		// This checks the order: the service opens first, then the new 18080 connector, then the
		// 18443 connector, and the original 8080 connector comes last.
		assertTrue(service > 0 && http > service && https > http && conf.indexOf("port=\"8080\"") > https, conf);
		assertTrue(conf.indexOf("redirectPort=\"18443\"") > http, conf);
		// The search starts at the HTTPS connector, so the keystore file and password that are
		// found belong to that connector.
		assertTrue(conf.indexOf("tomcat.jks\" keystorePass=\"secret1\"", https) > https, conf);

		// a connector already holds one of the ports: server.xml stays as it is
		assertTrue(run(keystore, "secret1", "8080", "18444").contains("already defined"));
		// The file is compared with its content after the first run, which shows the refused run
		// wrote nothing.
		assertEquals(conf, new String(Files.readAllBytes(server.toPath()), "UTF-8"));
	}
}
