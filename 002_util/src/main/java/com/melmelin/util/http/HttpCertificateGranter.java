package com.melmelin.util.http;

import java.security.cert.X509Certificate;

/**
 * Decides about a server certificate the default trust manager rejected.
 */
public interface HttpCertificateGranter {

	/**
	 * YES: accept it for this session, NO: refuse it, STORE: accept it and store it in the keystore.
	 */
	public enum GrantType { YES, NO, STORE }

	public GrantType checkServerTrusted(X509Certificate[] chain, String authType);
}
