package com.melmelin.util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Generates an HTTP response to a request. 
 */
public class HttpResponse {

    public static final String HTTP_OK="HTTP/1.0 200 OK";
    public static final String HTTP_NOT_FOUND="HTTP/1.0 404";
    public static final String HTTP_INTERNAL_SERVER_ERROR="HTTP/1.0 500";
    public static final String HTTP_FORBIDDEN="HTTP/1.0 403";
	public static final String HTTP_MOVED="HTTP/1.0 301";
	public static final String HTTP_FOUND="HTTP/1.0 302";
	
	private OutputStream responseOutputStream;
    protected String responseCode;
	protected HttpHeader headers = new HttpHeader(); // response headers
	protected byte[] data;

	protected boolean firstPacketSent = false;//...for multiple packet send
	protected GZIPOutputStream zipOut = null;
	
    public HttpResponse(OutputStream responseOutputStream){

    	this.responseOutputStream=responseOutputStream;
    	headers.setHeaderValue("cache-control", "private");
    }

    protected void close() {
		try{
			responseOutputStream.close();
		}catch(IOException ioe){}
	}    
	/**
	 * @return the headers that will compose this response
	 */
    public HttpHeader getHeaders(){
    	return headers;
    }
    
    /**
     * Sets the contentType for this response
     * @param contentType
     */
    public void setContentType(String contentType){
    	headers.setHeaderValue("content-type", contentType);
    }

    /**
     * Sets the contentLength for this response
     * @param contentLength
     */
    public void setContentLength(long contentLength){
    	headers.setHeaderValue("content-length", Long.toString(contentLength));
    }
    
    /**
     * Sends a full, single-packet String response to the client
     * @param body
     * @param contentType
     * @throws Exception
     */
    public void sendFullResponse(String body, String contentType) throws Exception{
    	byte[] data = body.getBytes("UTF-8");
    	sendFullResponse(data, data.length, null, contentType+"; charset=UTF-8");
    }

    /**
     * Sends a full, single-packet String response to the client at type text/plain
     * @param body
     * @throws Exception
     */
    public void sendFullResponse(String body) throws Exception{
    	byte[] data = body.getBytes("UTF-8");
    	sendFullResponse(data, data.length, null, "text/plain; charset=UTF-8");
    }
    
    
    public void sendFullResponse(byte[] data, int length, String encoding, String contentType) throws IOException{
	    responseCode=HTTP_OK;
    	if(encoding!=null) headers.setHeaderValue("transfer-encoding", encoding);
    	setContentType(contentType);
    	// the length of a gzip body is known only at its end; it ends when the connection closes
    	if(!shouldZipData()) setContentLength(length);
	
    	doSendHeader();
    	writeData(data, 0, length);    	  	
    	if(zipOut!=null) zipOut.finish();
	       	
	}

    public void sendResponsePacket(long totalContentLength,
			byte[] packet, int packetLen, boolean finalPacket)
			throws IOException {

	if (!firstPacketSent) {
		if (!shouldZipData()) setContentLength(totalContentLength);		
		responseCode = HTTP_OK;

		doSendHeader();
		firstPacketSent = true;
	}
	
	writeData(packet, 0, packetLen);
	if (finalPacket && zipOut != null) zipOut.finish();
	
}

    private void writeData(byte[] packet, int offset, int length) throws IOException{
    	if (shouldZipData()) {

    		getZipOutputStream().write(packet, offset, length);
    	} else {
    		responseOutputStream.write(packet, offset, length);
    	}    	
    }
    

    private boolean shouldZipData()
    {
    	return ("gzip".equals(getHeaders().getHeaderValue("transfer-encoding"))||
    			"gzip".equals(getHeaders().getHeaderValue("content-encoding")));
    }

    private GZIPOutputStream getZipOutputStream() throws IOException{
    	if(zipOut == null){
    		System.err.println("using gzip");
    		zipOut = new GZIPOutputStream(responseOutputStream);
 	
    	}
    	return zipOut;
    }
    

    public void sendRedirect(String redirectURL) throws Exception{
	
	getHeaders().setHeaderValue("Location", redirectURL);
	sendErrorCode(HTTP_FOUND);

    }

    /**
     * Sends an error to the client
     * @param errorCode
     * @throws Exception
     */
    public void sendErrorCode(String errorCode) throws Exception{

    	this.responseCode=errorCode;
    	doSendHeader();

    }

    protected OutputStream getOutputStream(){
    	return responseOutputStream;
    }
    
    private void doSendHeader() throws IOException{
    	StringBuffer hdr = new StringBuffer();
    	hdr.append(responseCode);
    	hdr.append("\r\n");
    	hdr.append(headers.toString());
		
    	String headString = hdr.toString();
    	byte[] headerBytes = headString.getBytes("ASCII");
    	responseOutputStream.write(headerBytes);
    }

	
}
