package com.melmelin.util.http;

/**
 * Answers the requests of a <tt>LightWebServer</tt> made to one resource.
 */
public interface HttpHandler {

	/**
	 * @return the exact resource path this handler answers, e.g. <tt>/rmi</tt>
	 */
	public String getName();

	public void handleRequest(HttpRequest request, HttpResponse response) throws Exception;
}
