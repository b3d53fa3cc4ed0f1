package com.melmelin.util.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpUtils {

	/**
	 * Sets the default SSLSocketFactory to a factory that will accept ALL remote servers.
	 * (i.e. even those with bogus/untrustworthy certificates.)
	 * Also sets the default HostnameVerifier to one that returns true (indicating the
	 * host name should always be considered a match)
	 * @throws Exception
	 */
	public static void setHttpsNoVerifier() throws Exception{
		
		setNoHostnameVerifier();
		
		// create a trust manager that will trust all certificates
        TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }
                    @Override
					public void checkClientTrusted(
                        X509Certificate[] certs, String authType) {
                    }
                    @Override
					public void checkServerTrusted(
                        X509Certificate[] certs, String authType) {
                    }
                }
        };
        
        SSLContext sc;
        sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, null);
		System.out.println("socketFactory: "+sc.getSocketFactory().getClass().getName()+":"+sc.getSocketFactory().getClass().getPackage().getName());
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		
	}

	public static void setNoHostnameVerifier(){
        
		HostnameVerifier hv = new HostnameVerifier(){
			@Override
			public boolean verify(String host, SSLSession ses){
				return true;
			}
		};
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

}
