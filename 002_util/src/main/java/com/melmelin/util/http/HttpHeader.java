package com.melmelin.util.http;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The header of an HTTP request or response: the head (request line) and its <tt>Name: value</tt> lines.
 * Header names are matched ignoring case.
 */
public class HttpHeader {

	protected String head="";
	protected Vector names=new Vector();
	protected Hashtable values=new Hashtable();

	public HttpHeader(){
	}

	/**
	 * Parses a raw header (up to the blank line): the first line is the head, the others
	 * <tt>Name: value</tt> lines.
	 * @param raw the header text, may be empty
	 */
	public static HttpHeader fromString(String raw){
		HttpHeader header=new HttpHeader();
		StringTokenizer st=new StringTokenizer(raw, "\r\n");
		if(st.hasMoreTokens()){
			header.head=st.nextToken();
		}
		while(st.hasMoreTokens()){
			String line=st.nextToken();
			int colonPos=line.indexOf(":");
			if(colonPos>0){
				header.setHeaderValue(line.substring(0, colonPos).trim(), line.substring(colonPos+1).trim());
			}
		}
		return header;
	}

	/**
	 * @return the first line of the header, e.g. <tt>GET /path HTTP/1.1</tt>
	 */
	public String getHead(){
		return head;
	}

	public void setHeaderValue(String name, String value){
		String key=name.toLowerCase();
		if(!values.containsKey(key)){
			names.addElement(name);
		}
		values.put(key, value);
	}

	/**
	 * @return the value of the named header, or null when absent
	 */
	public String getHeaderValue(String name){
		return (String)values.get(name.toLowerCase());
	}

	/**
	 * @return the header lines in wire form, ended by the blank line (the head is not included)
	 */
	@Override
	public String toString(){
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<names.size();i++){
			String name=(String)names.elementAt(i);
			buf.append(name).append(": ").append(values.get(name.toLowerCase())).append("\r\n");
		}
		buf.append("\r\n");
		return buf.toString();
	}
}
