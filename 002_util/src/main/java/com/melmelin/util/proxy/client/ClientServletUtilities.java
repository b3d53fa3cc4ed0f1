package com.melmelin.util.proxy.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * A container of utility functions to simplify clients of servlets.
 */
public class ClientServletUtilities
{

	/**
	 * Creates a ClientServletUtilities class.
	 */
	private ClientServletUtilities()
	{
	}

	/**
	 * Disables Hostname verification.
	 */
	public static void disableHostnameVerifier()
	{
	    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
	}

	/**
	 * Reads a serialized Object returned by a servlet.
	 * @param sslSocketFactory reference to the SSLSocketFactory for use with a
	 *        via SSL.
	 * @param url the URL of the servlet (or application server) to connect to.
	 * @param properties the properties to append to the URL.
	 * @return an Object retrieved from the descriped servlet.
	 */
	public static Object readObjectFromServlet(SSLSocketFactory sslSocketFactory, URL url, Properties properties) throws IOException
	{
		URLConnection urlConnection = null;
		urlConnection = connectToServlet(sslSocketFactory, url, properties);

		ObjectInputStream inputStream = null;
		try
		{
			inputStream = new ObjectInputStream(new BufferedInputStream(urlConnection.getInputStream()));
			return inputStream.readObject();
		}catch(ClassNotFoundException exc)
		{
			exc.printStackTrace();
			throw new IOException("class not found when deserializing:" + exc.toString());
		}finally
		{
		    if (inputStream != null) inputStream.close();
		}
	}

	/**
	 * Writes an Object, via Servlet, and reads the Object the servlet returns.
	 * @param sslSocketFactory reference to the SSLSocketFactory for use with a
	 *        via SSL.
	 * @param obj the Object to write via Servlet.
	 * @param url the URL of the servlet (or application server) to connect to.
	 * @param properties the properties to append to the URL.
	 * @return an Object retrieved from the described servlet.
	 */
	public static Object writeObjectToServlet(SSLSocketFactory sslSocketFactory, Serializable obj, URL url, Properties properties) throws IOException
	{
		URLConnection urlConnection = null;
		urlConnection = connectToServlet(sslSocketFactory, url, properties);
		applySSLSocketFactory(urlConnection, sslSocketFactory);
		
		ObjectInputStream inputStream = null;
		ObjectOutputStream outputStream = null;
		try
		{
			outputStream = new ObjectOutputStream(urlConnection.getOutputStream());
			outputStream.writeObject(obj);
			outputStream.flush();
            inputStream = new ObjectInputStream(urlConnection.getInputStream());
    		return inputStream.readObject();
		}catch(ClassNotFoundException exc)
		{
			exc.printStackTrace();
			throw new IOException("class not found when deserializing:" + exc.toString());
		}finally
		{
    		if (outputStream != null) outputStream.close();
		    if (inputStream != null) inputStream.close();
		}
	}
	
	public static void applySSLSocketFactory(URLConnection urlConnection, SSLSocketFactory sslSocketFactory)
    {
	    if (urlConnection instanceof HttpsURLConnection)
	    {
	        if (sslSocketFactory != null)
	        {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
				httpsConnection.setSSLSocketFactory(sslSocketFactory);
	        }
	    }
    }

	/**
	 * Connect to a Servlet using the properties.
	 */
	public static URLConnection connectToServlet(SSLSocketFactory sslSocketFactory, URL url, Properties properties) throws IOException
	{
        URLConnection urlConnection = null;
		String properties_string = "?";
		Enumeration enumer = properties.keys();
		while (enumer.hasMoreElements())
		{
			String key = (String) enumer.nextElement();
			String value = properties.getProperty(key);
			properties_string += key + "=" + value;
			if (enumer.hasMoreElements()) properties_string += "&";
		}
		url = new URL(url.toString() + properties_string);
		urlConnection = url.openConnection();
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setDefaultUseCaches(false);
		urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
		applySSLSocketFactory(urlConnection, sslSocketFactory);
		return urlConnection;
	}	
}
