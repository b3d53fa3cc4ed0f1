package com.melmelin.util.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * <code>LightWebServer</code> is a tiny, threaded HTTP server suitable for use in
 * applications that require an embedded HTTP server but for which a
 * full-blown web server would be overkill.  Can be either secure (based
 * on SSL) or unsecure.
 * <p>
 * To use <tt>LightWebServer</tt>, create an instance object, call the 
 * <tt>addHandler()</tt> method for each handler you wish to service the
 * request, then call the <tt>start()</tt> method.  Later on, when you wish to 
 * shut down the server, call the <tt>dispose()</tt> method to avoid leaking
 * system resources.
 * <p>
 * For unsecure (plain vanilla) HTTP, create the <tt>LightWebServer</tt> object
 * passing only a name and an int port, like this:
 * <blockquote><pre>
 * 		LightWebServer unsSecureServer = new LightWebServer("myunsecureserver", 8080);
 * </pre></blockquote>
 * <p>
 * For secure (SSL/HTTPS), create a <tt>LightWebServer</tt> object passing a name,
 * an int port, AND a boolean true flag.  In addition, you should explicitly
 * set an <tt>SSLContext</tt> to be used by the server, containing an 
 * SSLServerSocketFactory that will be used to create the server sockets.
 * For example:
 * <blockquote><pre>
 * 		LightWebServer secureServer = new LightWebServer("mysecureserver", 443, true);
 * 		InputStream keyStoreStream = getResourceAsStream("keyStorefileName.ks");
 * 		String keyStorePassword="somePassword";
 * 		KeyStore ks =  KeyStore.getInstance("JKS");
 * 		ks.load(keyStoreStream, keyStorePassword.toCharArray());
 * 		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
 * 		kmf.init(ks, keyStorePassword.toCharArray());
 * 		SSLContext sslContext = SSLContext.getInstance("TLS");
 * 		sslContext.init(kmf.getKeyManagers(), null, null);
 * 		secureServer.setSSLContext( sslContext );
 * </pre></blockquote>
 * If you do not explicitly set the SSLContext to something, the default context
 * will be used, which uses the default key store etc. defined by the java system
 * properties.
 */
public class LightWebServer {

    private ServerListener server;

    private ExecutorService threadQueue;

    private int readTimeout=15000;
    
    private Hashtable handlers=new Hashtable();
    private HttpHandler fileHandler=null;

    private String name;
    private SSLContext sslContext=null;
	private HttpConnectionHook connectionHook;

	/**
	 * Creates an unsecure server that listens on the specified port 
	 * @param name
	 * @param port
	 */
    public LightWebServer(String name, int port){
		this(name, port, false, 10);
	}
    
    /**
     * Defaults to unsecure HTTP on port 8080
     * @param name
     */
    public LightWebServer(String name){
        this(name, 8080, false, 10);
    }

   /**
    * Creates a server that listens on the specified port, optionally using HTTPS (SSL)
    * @param name
    * @param port
    * @param secure
    */
    public LightWebServer(String name, int port, boolean secure){
		this(name, port, secure, 10);
	}    

    /**
     * Creates a server that listens on the specified port and uses a fixed 
     * thread pool of maxThreads threads to handle the requests
     * @param name
     * @param port
     * @param maxThreads
     */
    public LightWebServer(String name, int port, int maxThreads){
		this(name, port, false, maxThreads);
	}    
    
    
    
    
	/**
	 * Creates a server that listens on the specified port, optionally using HTTPS (SSL)
	 * and uses a fixed 
     * thread pool of maxThreads threads to handle the requests
	 *
	 */
    public LightWebServer(String name, int port, boolean listenOnSSLMode, int maxThreads){

        this.name=name;

		if(port>0){
			server=new ServerListener(port, listenOnSSLMode);
		}

        threadQueue=Executors.newFixedThreadPool(maxThreads);

    }

    /**
     * Sets the SSLContext to be used when creating server sockets for the SSL
     * @param sslContext
     */
    public void setSSLContext(SSLContext sslContext){
    	this.sslContext=sslContext;
    }
    
    /**
     * Sets a handler that will take care of any requests that have not previously been handled
     * by a named resource handler.
     * @see #addHandler(HttpHandler)
     * @param handler
     */
    public void setFileHandler(HttpHandler handler){
    	this.fileHandler=handler;
    }

    /**
     * Sets a handler that will be called for each connection
     * @param handler
     */
    public void setConnectionHook(HttpConnectionHook handler){
    	this.connectionHook=handler;
    }

    /**
     * Adds an HttpHandler to this server, which will be used to handle requests
     * to a specific named resource.
     *  
     * @param handler the handler to interpret and reespond t connections
     */
    public void addHandler(HttpHandler handler){
        handlers.put(handler.getName(), handler);
    }

    /**
     * Starts the listener thread, and begins accepting connections. 
     *
     */
    public void start() throws IOException{

    	try{
    		if(server!=null){
    			server.startListening();
    		}
    	}catch(Exception e){
    		throw new IOException(e.getMessage());
    	}
    }
       
    /**
     * Stops listening for connections and closes all internal threads
     *
     */
    public void dispose(){
    	if(server!=null){
    		server.close();
    	}
        threadQueue.shutdown();
    }


    public void setReadTimeout(int timeout){
        this.readTimeout=timeout;
    }

    /**
     * Attempts to find a handler that is interested in this request.
     * @param request
     * @param response
     * @return true if the request was handled, else false
     */
    protected boolean handleRequest(HttpRequest request, HttpResponse response){
        boolean handled=false;

        HttpHandler handler=getHandler(request);
        if(handler!=null){
            try {
                handler.handleRequest(request, response);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    response.sendErrorCode(HttpResponse.HTTP_INTERNAL_SERVER_ERROR);
                } catch (Exception e1) {}
            }
            handled=true;
        }

        return handled;
    }

    /**
     * Looks up the registered handler for the resource named in the
     * specified request
     * @param request
     * @return null if no such handler was found
     */
    protected HttpHandler getHandler(HttpRequest request){
        String resourceName = request.getResourceName();
        return (HttpHandler)handlers.get(resourceName);
    }
    

	public static String readRequestHeader(InputStream is) throws IOException {
		
		String headerString="";
		int pos=0;
		byte[] buf=new byte[50000];
		int b=0;
		boolean done=false;
		while(!done && b>-1){
			b=is.read(buf, pos, 1);
			if(b==1){
				// empty lines before the request line are skipped
				if(pos==0 && (buf[0]=='\r' || buf[0]=='\n')) continue;
				pos++;
				done = buf[pos-1]=='\n' && buf[pos-2]=='\r'
						&& buf[pos-3]=='\n' && buf[pos-4]=='\r';
				if(done){
					headerString = new String(buf, 0, pos, "ASCII");
				}
			}
		}	
		
		return headerString;		
		
	}	 
		
    private class ClientRequestProcessor implements Runnable{
        private Socket clientSocket;
        private int timeout;
        public ClientRequestProcessor(Socket incomingSocket, int timeout){
            this.clientSocket=incomingSocket;
            this.timeout=timeout;
        }
        @Override
        public void run(){

            OutputStream os=null;
            String resourceName=null;
            HttpResponse response = null;
            try{
                clientSocket.setSoTimeout(timeout);
                InputStream is=clientSocket.getInputStream();
                
                OutputStream rawResponseStream = clientSocket.getOutputStream();
                os=new BufferedOutputStream(rawResponseStream);
    			
                HttpHeader requestHeaders = HttpHeader.fromString( readRequestHeader(is) );
                
				InetSocketAddress isa=(InetSocketAddress)clientSocket.getRemoteSocketAddress();
				
				String clientInetAddress = isa.getAddress().getHostAddress();
				String clientHostName = isa.getHostName();
				
                HttpRequest httpRequest= new  HttpRequest(requestHeaders, is,
    							clientInetAddress, clientHostName);
    			
                
                response=new HttpResponse(os);

                resourceName = httpRequest.getResourceName();
                boolean handled=handleRequest(httpRequest, response);

                if(!handled){
                    if(fileHandler!=null){
                        fileHandler.handleRequest(httpRequest, response);
                    }else{
                        response.sendErrorCode(HttpResponse.HTTP_INTERNAL_SERVER_ERROR);
                    }
                }
                
            }catch(Exception e){
                System.err.println("Error while serving "+resourceName+": "+e.getMessage());
                if(response!=null){
                	try {
						response.sendErrorCode(HttpResponse.HTTP_INTERNAL_SERVER_ERROR);
					} catch (Exception e1) {}
                }
            }finally{
                try {
                	if(os!=null){
                		os.close();
                	}
                	if(clientSocket!=null){
                		clientSocket.close();
                	}
                } catch (IOException e) {}            
            }
            
        }
    }
    
    private class ServerListener extends Thread{


        private ServerSocket server;
		private int port;
		private boolean secure;

		
        public ServerListener(int port, boolean secure){
            this.port=port;
            this.secure=secure;
        }

        public ServerListener(int port){
        	this(port, false);
        }
        
        public void startListening() throws Exception{
            if(server==null){
            	if(secure){
            	
            		if(sslContext==null){
	            		SSLServerSocketFactory ssf = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
		                server = ssf.createServerSocket(port);
	            	}else{
	            		server = sslContext.getServerSocketFactory().createServerSocket(port);
	            	}
	            }else{
		            server=new ServerSocket(port);
		        }
                start();
            }
        }
        
        public void close(){
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends a "Forbidden" HTTP error code to the client and closes the connection
         */
        private void rejectConnection(Socket clientSocket){
			
            BufferedOutputStream os=null;
            try{

				OutputStream ros=clientSocket.getOutputStream();
                os=new BufferedOutputStream(ros);
                HttpResponse response=new HttpResponse(os);
                response.sendErrorCode(HttpResponse.HTTP_FORBIDDEN);
                
            }catch(Exception e){
				e.printStackTrace();				
            }finally{
				try{
					if(os!=null)
						os.close();
					clientSocket.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}        	
        }
                
        @Override
        public void run(){

            System.out.println(name+" server listening on port "+port);

            while(!server.isClosed()){
                try {

                    Socket client;
                    client = server.accept();
                    
                    boolean okayToConnect=true;
                    if(connectionHook!=null){
                    	okayToConnect=connectionHook.accept(client);
                    }
                    if(okayToConnect){
	                    ClientRequestProcessor clientThread = new ClientRequestProcessor(client, readTimeout);
		                threadQueue.submit(clientThread);
                    }else{
                    	rejectConnection(client);
                    }
                    

                }catch(Exception e){
                    System.err.println( e.getMessage());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                    }
					
                }

            }

        }
        
    }

    
}
