package com.melmelin.util.http;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Encapsulates an HTTP request.  
 */
public class HttpRequest{

	protected HttpHeader header;
	
	protected InputStream requestInputStream;
	protected int dataLengthRead=0;	
	protected String method;
	protected String resourceName;
	protected Hashtable parameters=new Hashtable();
	
	protected String hostAddress="";
	protected String hostName="";
		
	public HttpRequest(HttpHeader header, InputStream is, String clientInetAddress, String clientHostName){
		this.header=header;
		this.requestInputStream=is;
		if(clientInetAddress!=null)
			this.hostAddress=clientInetAddress;
		if(clientHostName!=null)
			this.hostName=clientHostName;
		
		parseRequestHead();
	}

	/**
	 * @return the host name of the client making this request
	 */
	public String getRemoteHostName() {
		return hostName;
	}

	/**
	 * @return the host address of the client making this request
	 */
	public String getRemoteHostAddress() {
		return hostAddress;
	}
	
	private void parseRequestHead(){
		String head=header.getHead();
		// should be in the format:
		//  GET /path?param=value&param2=anotherValue HTTP/1.1
		
		StringTokenizer st=new StringTokenizer(head);
		String method=st.nextToken();
		String resourceName = st.nextToken();
		
		Hashtable params=new Hashtable();
		int paramPos=resourceName.indexOf("?");
		if(paramPos>-1){
		
			String parmString = resourceName.substring(paramPos+1);
			resourceName = resourceName.substring(0, paramPos);				

			st=new StringTokenizer(parmString, "&");
			while(st.hasMoreTokens()){
				String t=st.nextToken();
				int equalPos=t.indexOf("=");
				if(equalPos>-1)
					params.put( t.substring(0, equalPos), 
							t.substring(equalPos+1) );
			}
		}
	
		this.method=method;
		this.resourceName=resourceName;
		this.parameters=params;
		
	}
	
	/**
	 * @return the complete <tt>Head</tt> of this request
	 */
	public String getHead(){
		return header.getHead();
	}

	/**
	 * @return the underlying <tt>HttpHeader</tt> for this request
	 */
	public HttpHeader getHeaders(){
		return header;
	}
				
	/**
	 * @return the GET/POST/PUT/etc method used for this request
	 */
	public String getMethod(){
		return method;
	}
	
	/**
	 * @return the name of the resource requested
	 */
	public String getResourceName() {
		return resourceName;
	}
	
	/**
	 * @return a String->String Hashtable containing the request parameters
	 */
	public Hashtable getParameters(){
		return parameters;
	}

	/**
	 * @param key the name of the parameter to retrieve
	 * @return the value of the specified parameter
	 */
	public String getParameter(String key){
		String s=(String)parameters.get(key);
		if(s!=null){
			s=URLDecoder.decode(s);
		}
		return s;
	}
	
	/**
	 * Returns a stream that can be used to read the data posted in this request
	 */
	public InputStream getInputStream(){
		return requestInputStream;
	}
		
}
