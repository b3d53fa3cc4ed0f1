/*
 * Stores proxy preferences in a PreferenceManager and copies them into JVM-wide system properties
 * for HTTP and SOCKS connections. setProxySettings writes and flushes every preference, then calls
 * getAndApplyProxySettings, which reads them back. When the proxy is on, a default Authenticator
 * answers credential requests with the stored login and password.
 */
package com.melmelin.util.http;

import com.melmelin.util.PreferenceManager;
import com.melmelin.util.stream.Base64Helper;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxySettings {
	
	public static final String USES_PROXY="com.melmelin.websearch.proxy.set";
	public static final String PROXY_HOST="com.melmelin.websearch.proxy.host";
	public static final String PROXY_PORT="com.melmelin.websearch.proxy.port";
	public static final String PROXY_LOGIN="com.melmelin.websearch.proxy.login";
	public static final String PROXY_PASSWORD="com.melmelin.websearch.proxy.password";
	public static final String PROXY_EXCLUDE="com.melmelin.websearch.proxy.exclude";
	
	
	public static void getAndApplyProxySettings(PreferenceManager pm) throws IOException{
		// Only the exact string "true" enables the proxy; a missing key defaults to "false".
		boolean isSet = "true".equals(pm.getProperty(USES_PROXY, "false"));
		System.setProperty("http.proxySet", isSet?"true":"false");
		if(isSet){
			String proxyHost = pm.getProperty(PROXY_HOST, "");
			// The same host and port feed both the HTTP and the SOCKS properties.
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("socksProxyHost", proxyHost);
			String proxyPort = pm.getProperty(PROXY_PORT, "");
			System.setProperty("http.proxyPort", proxyPort);
			System.setProperty("socksProxyPort", proxyPort);
			final String login = pm.getProperty(PROXY_LOGIN, "");
			String p = pm.getProperty(PROXY_PASSWORD, "");
			// Decodes the Base64 form that setProxySettings writes.
			final String password = Base64Helper.convertBase64StringToString(p);
			
			System.setProperty("http.proxyUser", login);
			System.setProperty("http.proxyPassword", password);
			
			System.setProperty("http.nonProxyHosts", pm.getProperty(PROXY_EXCLUDE, ""));
			
			if(isSet){
				// Authenticator.setDefault is process-wide, so these credentials answer every
				// authentication request in the JVM.
				Authenticator.setDefault(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(login, password.toCharArray());
					}
				});
			}
		}else{
			// Disabling clears the host, credential and exclusion properties; the port properties
			// are left as they were.
			System.setProperty("http.proxyHost", "");
			System.setProperty("socksProxyHost", "");			
			System.setProperty("http.proxyUser", "");
			System.setProperty("http.proxyPassword", "");			
			System.setProperty("http.nonProxyHosts", "");			
		}
	}
	
	
	public static void setProxySettings(PreferenceManager pm, boolean useProxy, String hostName, int portNo, String login, String password, String excludeString) throws IOException{
		pm.setProperty(USES_PROXY, useProxy?"true":"false");
		pm.setProperty(PROXY_HOST, hostName);
		// The port is stored as a decimal string, e.g. 8080 becomes "8080", and applied as that
		// string.
		pm.setProperty(PROXY_PORT, Integer.toString(portNo));
		pm.setProperty(PROXY_LOGIN, login);
		pm.setProperty(PROXY_PASSWORD, Base64Helper.convertStringToBase64String(password));
		pm.setProperty(PROXY_EXCLUDE, excludeString);
		pm.flush();
		getAndApplyProxySettings(pm);
	}
	


}
