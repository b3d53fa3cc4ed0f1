/*
 * Checks server certificates for TLS connections. The default trust manager, built from a keystore
 * file under the user's home, checks each chain first. When it fails, an HttpCertificateGranter
 * decides whether to reject the leaf certificate, accept it for the session, or accept it and save
 * it into that keystore. Session decisions are held in two in-memory tables. Callers get the
 * configured context from getSSLContext.
 */
package com.melmelin.util.http;

import com.melmelin.util.HexConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerAppender 
	implements X509TrustManager
{
	private X509TrustManager		defaultTrustManager;
	private SSLContext 				sslContext;
	private File 					keystoreFile;
	private KeyStore 				keystore;
	private HttpCertificateGranter granter;
	
	/**
	 * Session-only decision tables keyed by the hex string of a certificate's signature bytes;
	 * they are never written to disk.
	 */
	private Hashtable<String,X509Certificate> granted, rejected;
	
	public TrustManagerAppender(HttpCertificateGranter granter)
	throws Exception 
	{
		this.granter = granter;
		granted = new Hashtable<String,X509Certificate>();
		rejected = new Hashtable<String,X509Certificate>();
		
		char fs = File.separatorChar;
		String storePass = "changeit";
		
		File securityDir = new File(System.getProperty("user.home") + fs + ".security" + fs);
		
		// The file must already exist, since FileInputStream throws if it is missing and
		// construction then fails.
		keystoreFile = new File(securityDir,"cacerts");	
		
		System.out.println("Loading KeyStore " + keystoreFile + "...");
		InputStream in = new FileInputStream(keystoreFile);
		
		keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		try {
			keystore.load(in, storePass.toCharArray());
		} finally {
			in.close();
		}

		sslContext = SSLContext.getInstance("TLS");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keystore);
		defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
		// Installing this object as the only trust manager sends every server check through
		// checkServerTrusted below.
		sslContext.init(null, new TrustManager[] {this}, null);		
	}
	
	public SSLContext getSSLContext() { return sslContext; } 

	private void trustCertificate(X509Certificate[] chain, String authType)
	throws Exception 
	{
		X509Certificate cert = chain[0];
		String alias = cert.getIssuerDN().toString();
		// Only the leaf certificate chain[0] is stored, with its issuer name as alias; the whole
		// keystore is then rewritten to the same file.
		keystore.setCertificateEntry(alias, cert);
		String psswd = "changeit";
		OutputStream out = new FileOutputStream(keystoreFile);
		keystore.store(out, psswd.toCharArray());
		out.close();

		System.out.println();
		System.out.println(cert);
		System.out.println();
		System.out.println(
			"Added certificate to keystore '" 
			+ keystoreFile.getName() 
			+ "' using alias '"
			+ alias 
			+ "'");
	}
	
	public void checkClientTrusted(X509Certificate[] chain, String authType)
		throws CertificateException 
	{
		// Client authentication is not handled: this always throws the unchecked
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
	throws CertificateException 
	{
		try
		{
			// A session grant skips all checks. The "already rejected" exception is caught below,
			// so a rejected certificate is still offered to the granter again.
			if(!wasGranted(chain[0]))
			{
				if(wasRejected(chain[0])) throw new CertificateException("certificate already rejected");
				else if(defaultTrustManager != null) defaultTrustManager.checkServerTrusted(chain, authType);
				else throw new CertificateException("no default manager");
			}
		} catch(CertificateException e) {
			System.err.println("certificate rejected by default trust manager: " + e.getMessage());
			if(granter == null) throw e;
			// The granter's answer decides: NO records the rejection and rethrows the original
			// error, YES trusts for this session only, and STORE also persists it.
			HttpCertificateGranter.GrantType grant = granter.checkServerTrusted(chain, authType);
			if(grant==HttpCertificateGranter.GrantType.NO)
			{
				reject(chain[0]);
				throw e;
			}
			else if(grant == HttpCertificateGranter.GrantType.YES) grant(chain[0]);
			else if(grant == HttpCertificateGranter.GrantType.STORE)
			{
				try
				{
					// grant for this session and store it in the keystore
					grant(chain[0]);
					// The session grant is recorded first, so even if saving fails and the
					// handshake is refused, the next check of this certificate passes through
					// wasGranted.
					trustCertificate(chain,authType);
				} catch(Exception ex) {
					// Storage errors such as I/O failures are wrapped, so callers only ever see
					// CertificateException.
					if(ex instanceof CertificateException) throw (CertificateException)ex;
					else throw new CertificateException(ex);
				}
			}
		}	
	}
	
	private boolean wasGranted(X509Certificate cert)
	{
		boolean b = false;
		try
		{
			byte[] signature = cert.getSignature();
			// Any error while hashing is printed and treated as not granted.
			b = granted.get(HexConverter.toHexString(signature))!=null; 			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	private void grant(X509Certificate cert)
	{
		try
		{
			byte[] signature = cert.getSignature();
			granted.put(HexConverter.toHexString(signature),cert);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private boolean wasRejected(X509Certificate cert)
	{
		boolean b = false;
		try
		{
			byte[] signature = cert.getSignature();
			b = rejected.get(HexConverter.toHexString(signature))!=null; 			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	
	private void reject(X509Certificate cert)
	{
		try
		{
			byte[] signature = cert.getSignature();
			rejected.put(HexConverter.toHexString(signature),cert);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	

	
	
	public X509Certificate[] getAcceptedIssuers() {
		// Lists issuers from the loaded keystore only, not certificates granted during the
		// session.
		return defaultTrustManager.getAcceptedIssuers();
	}
}
