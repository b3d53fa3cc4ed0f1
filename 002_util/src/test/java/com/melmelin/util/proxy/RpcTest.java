/*
 * Checks remote calls through dynamic proxies over two transports: LightWebServer with
 * InvocationHttpHandler, and embedded Tomcat with InvocationServlet. Calc and Filler are the
 * remote interfaces. CalcImpl serves both, and Box carries out-parameters whose changes must reach
 * the client. Two tests go below the proxies: one sends a raw HTTP request to check the framing of
 * an exception response, and one posts a hand-built call packet to a method the servlet does not
 * offer. The last test serves a serialized object over TLS and reads it with a client that trusts
 * only the server's own certificate.
 */
package com.melmelin.util.proxy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melmelin.util.http.HttpHandler;
import com.melmelin.util.http.HttpRequest;
import com.melmelin.util.http.HttpResponse;
import com.melmelin.util.http.LightWebServer;
import com.melmelin.util.http.SSLHelper;
import com.melmelin.util.proxy.client.ClientServletUtilities;
import com.melmelin.util.proxy.client.HttpInvocationHandler;
import com.melmelin.util.proxy.client.ServletInvocationHandler;
import com.melmelin.util.proxy.server.InvocationHttpHandler;
import com.melmelin.util.proxy.server.InvocationServlet;

/** RPC over LightWebServer, RPC through a servlet container (embedded Tomcat). */
class RpcTest {

	/**
	 * Its fail method throws on the server, which lets the tests check that the exception and its
	 * message come back to the caller.
	 */
	public interface Calc {
		int add(int a, int b);

		String fail(String message);
	}

	/**
	 * Both methods change the Box they receive, so the server's changes must be copied back into
	 * the client's object.
	 */
	public interface Filler {
		void fill(Box box);

		int fillFor(String customer, Box box);
	}

	/**
	 * Box is Serializable so that it can travel inside the call packet; its text starts as
	 * "empty".
	 */
	public static class Box implements Serializable {
		String text = "empty";
	}

	/**
	 * A single implementation serves both interfaces; fillFor returns the customer's length, so
	 * "bobby" gives 5.
	 */
	public static class CalcImpl implements Calc, Filler {
		public int add(int a, int b) { return a + b; }

		public String fail(String message) { throw new IllegalStateException(message); }

		public void fill(Box box) { box.text = "filled by server"; }

		public int fillFor(String customer, Box box) { box.text = "for " + customer; return customer.length(); }
	}

	/**
	 * Binds an ephemeral loopback port, reads its number and closes the socket, so the server can
	 * bind that number next.
	 */
	static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try { return s.getLocalPort(); } finally { s.close(); }
	}

	@Test
	void proxyOverLightWebServer() throws Exception {
		int port = freePort();
		LightWebServer server = new LightWebServer("rpc", port);
		InvocationHttpHandler handler = new InvocationHttpHandler();
		handler.addProxyImplementation(Calc.class, new CalcImpl());
		// Calc is registered by its interface class, while Filler is registered under the name
		// "RpcTest$Filler" with a boolean argument.
		handler.addProxyImplementation("RpcTest$Filler", new CalcImpl(), true);
		server.addHandler(handler);
		server.start();
		try {
			Calc calc = HttpInvocationHandler.getProxy(Calc.class, "127.0.0.1:" + port + "/rmi", false);
			assertEquals(5, calc.add(2, 3));
			// The server's IllegalStateException reaches the caller with the same type and
			// message.
			IllegalStateException e = assertThrows(IllegalStateException.class, () -> calc.fail("remote boom"));
			assertEquals("remote boom", e.getMessage());

			Box box = new Box();
			Filler filler = HttpInvocationHandler.getProxy(Filler.class, "127.0.0.1:" + port + "/rmi", false);
			filler.fill(box);
			assertEquals("filled by server", box.text);
			// out-parameters with a String argument, whose JDK fields cannot be copied back
			for (String customer : new String[] { "ann", "bobby" }) {
				// "ann" returns 3 and "bobby" returns 5, and Box.text follows the customer on each
				// pass.
				assertEquals(customer.length(), filler.fillFor(customer, box));
				assertEquals("for " + customer, box.text);
			}
			// Calc is registered by its interface: the implementation's other methods are not offered
			Filler notCalc = HttpInvocationHandler.getProxy(Filler.class, "RpcTest$Calc", "127.0.0.1:" + port + "/rmi", false);
			// fill is not a Calc method, and since it declares no checked exception, the failure
			// reaches the caller wrapped in an UndeclaredThrowableException.
			assertThrows(UndeclaredThrowableException.class, () -> notCalc.fill(new Box()));
		} finally {
			server.dispose();
		}
	}

	@Test
	void aRemoteExceptionIsTheWholeResponse() throws Exception {
		int port = freePort();
		LightWebServer server = new LightWebServer("rpc", port);
		InvocationHttpHandler handler = new InvocationHttpHandler();
		handler.addProxyImplementation(Calc.class, new CalcImpl());
		server.addHandler(handler);
		server.start();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(body);
			// This is the call packet for fail(String) with the argument "boom", serialized as the
			// request body.
			out.writeObject(callPacket(String.class, "boom"));
			out.close();
			Socket socket = new Socket("127.0.0.1", port);
			// HTTP/1.0 lets the server end the connection after its answer, and that end is what
			// stops the read loop below.
			socket.getOutputStream().write(("POST /rmi?class=RpcTest$Calc&method=fail HTTP/1.0\r\nContent-Length: "
					+ body.size() + "\r\n\r\n").getBytes("US-ASCII"));
			socket.getOutputStream().write(body.toByteArray());
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = socket.getInputStream().read(buf)) > 0;) answer.write(buf, 0, n);
			socket.close();
			String text = answer.toString("ISO-8859-1");
			Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(text);
			assertTrue(length.find());
			// ISO-8859-1 maps every byte to one character, so the character count after the blank
			// line (header end plus 4) equals the byte count of the body.
			assertEquals(Integer.parseInt(length.group(1)), text.length() - text.indexOf("\r\n\r\n") - 4);
		} finally {
			server.dispose();
		}
	}

	/**
	 * The packet holds the parameter types first and the argument values second, each as an array.
	 */
	static Vector<Object> callPacket(Class<?> type, Object arg) {
		Vector<Object> packet = new Vector<Object>();
		packet.add(new Class[] { type });
		packet.add(new Object[] { arg });
		return packet;
	}

	@Test
	void proxyThroughInvocationServletInTomcat(@TempDir Path tmp) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(tmp.toString());
		// Port 0 lets Tomcat choose a free port, which is read back with getLocalPort once Tomcat
		// has started.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addContext("/app", new File(tmp.toFile(), "docs").getAbsolutePath());
		new File(tmp.toFile(), "docs").mkdirs();
		Tomcat.addServlet(ctx, "invoke", new InvocationServlet());
		ctx.addServletMappingDecoded("/invoke", "invoke");
		// The servlet's implementation registry is static, so the finally block removes the entry
		// again.
		InvocationServlet.addProxyImplementation(Calc.class, new CalcImpl());
		tomcat.start();
		try {
			String url = "127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app/invoke";
			Calc calc = ServletInvocationHandler.getProxy(Calc.class, url, false);
			assertEquals(42, calc.add(40, 2));
			IllegalStateException e = assertThrows(IllegalStateException.class, () -> calc.fail("servlet boom"));
			assertEquals("servlet boom", e.getMessage());
			// Calc is registered by its interface: the implementation's other methods are not offered
			Properties call = new Properties();
			call.setProperty("class", "RpcTest$Calc");
			call.setProperty("method", "fill");
			// The packet asks Calc for fill, which is not offered because Calc was registered by
			// its interface; the client sees the refusal as an IOException.
			assertThrows(IOException.class, () -> ClientServletUtilities.writeObjectToServlet(null,
					callPacket(Box.class, new Box()), new URL("http://" + url), call));
		} finally {
			InvocationServlet.removeProxyImplementation("RpcTest$Calc");
			tomcat.stop();
			tomcat.destroy();
		}
	}

	@Test
	void readObjectFromServletUsesTheGivenSslFactory(@TempDir Path tmp) throws Exception {
		String keystore = tmp.resolve("server.jks").toString();
		int port = freePort();
		// The server answers over TLS with a context built from a keystore generated at the given
		// path.
		LightWebServer server = new LightWebServer("rpc-tls", port, true);
		server.setSSLContext(SSLHelper.getAutogeneratedKeystore(keystore));
		server.addHandler(new HttpHandler() {
			public String getName() { return "/obj"; }
			public void handleRequest(HttpRequest request, HttpResponse response) throws Exception {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(buf);
				out.writeObject("value of " + request.getParameter("key"));
				out.close();
				response.sendResponsePacket(buf.size(), buf.toByteArray(), buf.size(), true);
			}
		});
		server.start();
		// The JVM-wide default hostname verifier is saved because disableHostnameVerifier replaces
		// it; the finally block puts it back.
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		try {
			// the client trusts the server's own certificate, the JVM default does not
			KeyStore trusted = KeyStore.getInstance("JKS");
			FileInputStream in = new FileInputStream(keystore);
			// The generated keystore is opened with "changeit" and loaded as the trust store.
			trusted.load(in, "changeit".toCharArray());
			in.close();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext client = SSLContext.getInstance("TLS");
			// The client context carries trust managers only and no key managers, so it presents
			// no certificate of its own.
			client.init(null, tmf.getTrustManagers(), null);
			ClientServletUtilities.disableHostnameVerifier();
			Properties props = new Properties();
			props.setProperty("key", "k1");
			// The key property reaches the handler as a request parameter, which answers "value of
			// k1" as a serialized String.
			assertEquals("value of k1", ClientServletUtilities.readObjectFromServlet(client.getSocketFactory(),
					new URL("https://127.0.0.1:" + port + "/obj"), props));
		} finally {
			HttpsURLConnection.setDefaultHostnameVerifier(verifier);
			server.dispose();
		}
	}
}
