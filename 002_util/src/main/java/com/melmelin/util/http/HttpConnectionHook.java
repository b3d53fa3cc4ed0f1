package com.melmelin.util.http;

import java.net.Socket;

/**
 * Called by <tt>LightWebServer</tt> for each accepted connection.
 */
public interface HttpConnectionHook {

	/**
	 * @return true to serve the connection, false to answer it with "Forbidden"
	 */
	public boolean accept(Socket socket);
}
