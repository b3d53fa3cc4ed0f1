package com.melmelin.util.stream;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class CommunicationUtilities {

	/**
	 * Opens (does not connect) a connection for a binary exchange with the server.
	 */
	public static URLConnection connectToServer(URL url) throws IOException
	{
		URLConnection urlConnection = url.openConnection();
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setDefaultUseCaches(false);
		urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
		return urlConnection;
	}
}
