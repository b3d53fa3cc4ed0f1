package com.melmelin.util.proxy.client;

import com.melmelin.util.proxy.common.HttpInvocationCommand;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

public class ServletInvocationHandler implements InvocationHandler
{

	private URL servletURL = null;
	private String implClassName = null;
	private static SSLSocketFactory sslSocketFactory = null;

	/**
	 * Initializes the internal state of the invocation handler.
	 */
	private ServletInvocationHandler(Class mImplClass, URL servletURL)
	{
		this.servletURL = servletURL;
		implClassName = getClassName(mImplClass);
	}

	/**
	 * Return a dynamic proxy for the interface.
	 */
	public static <T> T getProxy(Class<T> mImplClass, String servletURLString, boolean secure)
	{
		URL servletURL = null;
		try
		{
			if (secure)
		    {
		        servletURL = new URL("https://" + servletURLString);
		    } else
		    {
		        servletURL = new URL("http://" + servletURLString);
		    }
		}catch(Exception e)
		{
			throw new IllegalArgumentException("invalid servlet address: " + servletURLString, e);
		}
		ServletInvocationHandler handler = new ServletInvocationHandler(mImplClass, servletURL);
		return (T) Proxy.newProxyInstance(
				mImplClass.getClassLoader(),
				new Class[] { mImplClass }, handler);
	}

	/**
	 * Sets the SSLSocketFactory for use via SSL.
	 * @param sslSocketFactory reference to the SSLSocketFactory to use for this
	 *        connection.
	 */
	public static void setSSLFactory(SSLSocketFactory sslSocketFactory)
	{
		ServletInvocationHandler.sslSocketFactory = sslSocketFactory;
	}

	/**
	 * Routine to parse out a simple name from a class name.
	 */
	private static String getClassName(Class mImplClass)
	{
		String name = mImplClass.getName();
		int index = 0;
		if ((index = name.lastIndexOf(".")) > -1)
		{
			name = name.substring(index + 1);
		}
		return name;
	}

	@Override
	/**
	 * Method invoked when a method is invoke on the proxy class.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object results = null;
		try
		{
			results = remoteCall(implClassName, method, args);
		}catch(IOException exc)
		{
			exc.printStackTrace();
			throw exc;
		}finally
		{
			if (results instanceof Throwable) throw (Throwable) results;
		}
		return results;
	}

	/**
	 * Method responsible for making a method invocation to a remote class on a
	 * remote system.
	 * @param implClassName the name of the implementation clss to connect to.
	 * @param method the method to invoke in a remote implementation class.
	 * @param args arguments to send to the remote implementation class method.
	 * @return the Object to return to the method of the implementation class
	 *         invoked remotely.
	 * @throws IOException upon a failed method invocation.
	 */
	public Object remoteCall(String implClassName, Method method, Object[] args) throws IOException
	{
		Object response = null;
		Properties properties = new Properties();
		properties.put(HttpInvocationCommand.CLASS_NAME, implClassName);
		properties.put(HttpInvocationCommand.CLASS_METHOD, method.getName());

		Vector callPacket = new Vector();
		callPacket.addElement(method.getParameterTypes());
		callPacket.addElement(args);
		response = ClientServletUtilities.writeObjectToServlet(
				ServletInvocationHandler.sslSocketFactory, callPacket,
				servletURL, properties);
		if (response.equals(HttpInvocationCommand.NULL_VALUE)) response = null;
		return response;
	}
	
}
