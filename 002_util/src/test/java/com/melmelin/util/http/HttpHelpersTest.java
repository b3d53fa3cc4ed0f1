/*
 * Tests three HTTP helpers: ProxySettings against a PreferenceManager kept in memory, MimeUtils'
 * type guess from a file name, and WebAppUtil's search for a web application root. The proxy test
 * changes JVM-wide system properties and the default Authenticator, so it saves them first and
 * puts them back in finally. The WebAppUtil test loads a copy of the class from a WEB-INF/classes
 * folder, then falls back to system properties that name a WEB-INF folder.
 */
package com.melmelin.util.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melmelin.util.PreferenceManager;

/** ProxySettings, MimeUtils and WebAppUtil. */
class HttpHelpersTest {

	@Test
	void proxySettingsStoredAndApplied() throws Exception {
		// Every property ProxySettings writes; each is saved here and restored or cleared
		// afterwards.
		String[] keys = { "http.proxySet", "http.proxyHost", "socksProxyHost", "http.proxyPort", "socksProxyPort",
				"http.proxyUser", "http.proxyPassword", "http.nonProxyHosts" };
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++) saved[i] = System.getProperty(keys[i]);
		final Properties store = new Properties();
		final int[] flushes = { 0 };
		// Stores in a Properties object and counts flushes, so the test sees what is saved and
		// that it was saved once.
		PreferenceManager pm = new PreferenceManager() {
			public String getProperty(String key, String def) { return store.getProperty(key, def); }
			public void setProperty(String key, String value) { store.setProperty(key, value); }
			public void flush() { flushes[0]++; }
		};
		try {
			// The password has a non-ASCII letter and a colon, to test encoding and the
			// user:password split.
			ProxySettings.setProxySettings(pm, true, "proxy.test", 3128, "joe", "p\u00e4:ss", "localhost|127.*");
			assertEquals(1, flushes[0]);
			// The stored password is the Base64 of its UTF-8 bytes, not the plain text.
			assertEquals(Base64.getEncoder().encodeToString("p\u00e4:ss".getBytes("UTF-8")), store.getProperty(ProxySettings.PROXY_PASSWORD));
			assertEquals("true", System.getProperty("http.proxySet"));
			assertEquals("proxy.test", System.getProperty("http.proxyHost"));
			// One host serves both the HTTP and the SOCKS proxy properties.
			assertEquals("proxy.test", System.getProperty("socksProxyHost"));
			assertEquals("3128", System.getProperty("socksProxyPort"));
			assertEquals("joe", System.getProperty("http.proxyUser"));
			assertEquals("p\u00e4:ss", System.getProperty("http.proxyPassword"));
			assertEquals("localhost|127.*", System.getProperty("http.nonProxyHosts"));
			// The default Authenticator answers with the stored user and password, so
			// setProxySettings must have installed one.
			PasswordAuthentication auth = Authenticator.requestPasswordAuthentication("proxy.test", null, 3128, "http", "", "basic");
			assertEquals("joe", auth.getUserName());
			assertEquals("p\u00e4:ss", new String(auth.getPassword()));

			// stored settings read back by a later session; switched off clears the hosts
			ProxySettings.getAndApplyProxySettings(pm);
			// Reading the stored settings decodes the Base64 back to the original password.
			assertEquals("p\u00e4:ss", System.getProperty("http.proxyPassword"));
			// Switching off sets proxySet to false and empties both host properties.
			ProxySettings.setProxySettings(pm, false, "proxy.test", 3128, "joe", "p\u00e4:ss", "");
			assertEquals("false", System.getProperty("http.proxySet"));
			assertEquals("", System.getProperty("http.proxyHost"));
			assertEquals("", System.getProperty("socksProxyHost"));
		} finally {
			for (int i = 0; i < keys.length; i++) {
				if (saved[i] == null) System.clearProperty(keys[i]);
				else System.setProperty(keys[i], saved[i]);
			}
			Authenticator.setDefault(null);
		}
	}

	@Test
	void mimeTypeGuessedFromName() {
		// The extension's case does not matter, only the last extension counts, and a missing or
		// unknown one gives text/plain.
		assertEquals("image/png", MimeUtils.guessContentTypeFromName("Photo.PNG"));
		assertEquals("application/zip", MimeUtils.guessContentTypeFromName("archive.tar.zip"));
		assertEquals("text/plain", MimeUtils.guessContentTypeFromName("README"));
		assertEquals("text/plain", MimeUtils.guessContentTypeFromName("data.unknown"));
	}

	@Test
	void webAppPathFromClassLoaderThenSystemProperties(@TempDir Path tmp) throws Exception {
		// loaded by a web application's class loader from <root>/WEB-INF/classes
		File classes = tmp.resolve("my app").resolve("WEB-INF").resolve("classes").toFile();
		Path target = classes.toPath().resolve("com/melmelin/util/http/WebAppUtil.class");
		Files.createDirectories(target.getParent());
		Files.copy(Paths.get(WebAppUtil.class.getResource("WebAppUtil.class").toURI()), target);
		// A null parent loads the class from the copy, so its own location lies under
		// WEB-INF/classes.
		URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null);
		try {
			Object path = loader.loadClass(WebAppUtil.class.getName()).getMethod("getWebAppPath").invoke(null);
			// The root is the folder above WEB-INF with a trailing slash, and the space in its
			// name stays as is.
			assertEquals(tmp.toFile().getAbsolutePath() + "/my app/", path);
		} finally {
			loader.close();
		}

		// otherwise one system property naming a WEB-INF folder gives the root; two roots give none
		try {
			System.setProperty("webapp.test.one", "/srv/site/WEB-INF/lib");
			// The root is the part of the value before WEB-INF.
			assertEquals("/srv/site/", WebAppUtil.getWebAppPath());
			System.setProperty("webapp.test.two", "/srv/other/WEB-INF");
			// Two properties naming different roots leave the root undecided, so null.
			assertNull(WebAppUtil.getWebAppPath());
		} finally {
			System.clearProperty("webapp.test.one");
			System.clearProperty("webapp.test.two");
		}
	}
}
