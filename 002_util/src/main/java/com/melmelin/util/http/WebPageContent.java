/*
 * Holder for a fetched page: the URL first requested, the URL it was redirected to, and the page
 * text, all set once in the constructor.
 */
package com.melmelin.util.http;

import java.net.URL;

public class WebPageContent 
{
	private URL initialURL, redirectURL; 
	private String content;

	public WebPageContent(URL initialURL, URL redirectURL, String content) 
	{
		this.initialURL 	= initialURL;
		this.redirectURL	= redirectURL;
		this.content		= content;
	}
	
	public URL getInitialURL() { return initialURL; }
	public URL getRedirectURL() { return redirectURL; }
	public String getContent() { return content; }
}
