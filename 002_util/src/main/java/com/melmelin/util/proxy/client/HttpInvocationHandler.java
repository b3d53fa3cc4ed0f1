package com.melmelin.util.proxy.client;

import com.melmelin.util.proxy.common.HttpInvocationCommand;
import com.melmelin.util.proxy.common.InvocationResult;
import com.melmelin.util.stream.CommunicationUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Allows for the definition of convenience classes that can make remote method
 * calls made via a lightweight HTTP POST.
 */
public class HttpInvocationHandler implements InvocationHandler
{

	private String server = null;
	private String mImplClassName = null;
	private boolean secure = false;
	private static SSLSocketFactory sslSocketFactory = null;

	/**
	 * Initializes the internal state of the invocation handler.
	 * @param mImplClass the class name of the implementation to send to the
	 *        ProxyInvocationServlet each time
	 * @param server the name of the server to send all method invocation to.
	 */
	private HttpInvocationHandler(Class mImplClass, String server, boolean secure)
	{
		this(getClassName(mImplClass), server, secure);
	}

	/**
	 * Initializes the internal state of the invocation handler.
	 * @param implClassName the class name of the implementation to send to the
	 *        ProxyInvocationServlet each time
	 * @param server the name of the server to send all method invocation to.
	 */
	private HttpInvocationHandler(String implClassName, String server, boolean secure)
	{
		this.server = server;
		this.secure = secure;
		this.mImplClassName = implClassName;
	}

	/**
	 * Sets the SSLSocketFactory for use via SSL.
	 * @param sslSocketFactory reference to the SSLSocketFactory to use for this
	 *        connection.
	 */
	public static void setSSLFactory(SSLSocketFactory sslSocketFactory)
	{
		HttpInvocationHandler.sslSocketFactory = sslSocketFactory;
	}

	/**
	 * Return a dynamic proxy for the interface.
	 */
	public static <T> T getProxy(Class<T> mImplClass, String server, boolean secure)
	{
		HttpInvocationHandler handler = new HttpInvocationHandler(mImplClass, server, secure);
		return (T) Proxy.newProxyInstance(
				mImplClass.getClassLoader(),
				new Class[] { mImplClass }, handler);
	}

	/**
	 * Return a dynamic proxy for the interface.
	 */
	public static <T> T getProxy(Class<T> mImplClass, String implClassName, String server, boolean secure)
	{
		HttpInvocationHandler handler = new HttpInvocationHandler(implClassName, server, secure);
		return (T) Proxy.newProxyInstance(
				mImplClass.getClassLoader(),
				new Class[] { mImplClass }, handler);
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
		return remoteCall(this.mImplClassName, method, args);
	}
	
	public static void applySSLSocketFactory(URLConnection urlConnection)
    {
	    if (urlConnection instanceof HttpsURLConnection && sslSocketFactory != null)
	    {
		    HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
		    httpsConnection.setSSLSocketFactory(sslSocketFactory);
	    }
    }
	
	/**
	 * Method responsible for making a method invocation to a remote class on a
	 * remote system.
	 * @param implClassName the name of the implementation clss to connect to.
	 * @param method the method to invoke in a remote implementation class.
	 * @param args arguments to send to the remote implementation class method.
	 * @return the Object to return to the method of the implementation class
	 *         invoked remotely.
	 * @throws Throwable propagated from the remote method.
	 */
	public Object remoteCall(String implClassName, Method method, Object[] args) throws Throwable
	{
		Object results = null;
		Vector callPacket = new Vector();
		callPacket.addElement(method.getParameterTypes());
		callPacket.addElement(args);

	    StringBuilder url = new StringBuilder();
	    String protocol = (secure ? "https://" : "http://");
	    url.append(protocol);
	    url.append(server);
	    url.append("?");
	    url.append(HttpInvocationCommand.CLASS_NAME).append("=").append(implClassName);
	    url.append("&");
	    url.append(HttpInvocationCommand.CLASS_METHOD).append("=").append(method.getName());

	    URLConnection urlConnection = CommunicationUtilities.connectToServer(new URL(url.toString()));
		int connectionTimeout = Integer.parseInt(System.getProperty("http.timeout.connect", "10000"));
		int readTimeout = Integer.parseInt(System.getProperty("http.timeout.read", "1800000"));
		urlConnection.setConnectTimeout(connectionTimeout);
		urlConnection.setReadTimeout(readTimeout);
		applySSLSocketFactory(urlConnection);

		ObjectOutputStream outputStream = new ObjectOutputStream(urlConnection.getOutputStream());
        outputStream.writeObject(callPacket);
        
        ObjectInputStream objectReader = new ObjectInputStream(urlConnection.getInputStream());
		try
		{
			results = objectReader.readObject();
			if (results instanceof InvocationResult)
			{
				InvocationResult invocationResult = (InvocationResult) results;
				switch (invocationResult.getType())
				{
				case EXCEPTION:
					throw invocationResult.getExceptionThrown();
				case RETURN_PARAMETERS:
					applyFieldsReturned(args, invocationResult.getReturnedParameters());
				case CLASSIC_REMOTE_CALL:
					results = invocationResult.getReturnedResult();
				}
			}else
			{
				throw new IOException("unexpected invocation returned type");
			}
		}catch(ClassNotFoundException exc)
		{
			throw new IOException(exc.getMessage());
		}
		
		return results;
	}

	private void applyFieldsReturned(Object[] parameters, Object[] returnedParameters)throws IllegalArgumentException, IllegalAccessException
    {
	    if (returnedParameters != null)
	    {
	    	for (int j = 0;j < returnedParameters.length;j++)
	    	{
	    		if (returnedParameters[j] != null)
	    		{
	    			Field[] originalFields = parameters[j].getClass().getDeclaredFields();
	    			Field[] returnedFields = returnedParameters[j].getClass().getDeclaredFields();
	    			if (originalFields != null)
	    			{
	    				for (int i = 0;i < originalFields.length;i++)
	    				{
	    					Field orginalField = originalFields[i];
	    					if (orginalField.isEnumConstant()) continue;
	    					if ((orginalField.getModifiers() & (Modifier.FINAL | Modifier.TRANSIENT)) != 0) continue;
	    					Field returnField = returnedFields[i];
	    					try
	    					{
	    						orginalField.setAccessible(true);
	    						returnField.setAccessible(true);
	    					}catch(RuntimeException exc)
	    					{
	    						continue; // skip a field that cannot be opened, e.g. of String on JDK 9 and later
	    					}
	    					orginalField.set(parameters[j], returnField.get(returnedParameters[j]));
	    				}
	    			}
	    		}
	    	}
	    }
    }
}
