package com.melmelin.util.proxy.server;

import com.melmelin.util.http.HttpHandler;
import com.melmelin.util.http.HttpRequest;
import com.melmelin.util.http.HttpResponse;
import com.melmelin.util.proxy.common.HttpInvocationCommand;
import com.melmelin.util.proxy.common.InvocationResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A class to redirect invocationproxies http method calls to the appropriate impelementation objects that exist on the
 * server side.
 * <p>
 * After instantiation this class, you are expected to add an implementation of the remote interface that is hooked to
 * the HttpServer, e.g. with <code>addProxyImplementation(IMyInterface.class, implementation)</code>.
 */
public class InvocationHttpHandler implements HttpHandler {

    protected Map<String, Object> handlerTable = new Hashtable<String, Object>();
    protected Map<String, Boolean> paramFlagTable = new Hashtable<String, Boolean>();
    // the interface an implementation was added with, if any: only its methods are invoked
    protected Map<String, Class> interfaceTable = new Hashtable<String, Class>();

    public InvocationHttpHandler() {
        super();
    }

    /**
     * handles all the remote method invocations that are sent as a
     * http request and parses them into the related implementation object on the server
     * side.
     * 
     * it is expected that the request object will contain a serializable set of parameters.
     * 
     * 
     */
    @Override
    public void handleRequest(HttpRequest request, HttpResponse response) throws Exception {
        try {
            String className = request.getParameter(HttpInvocationCommand.CLASS_NAME);
            String methodName = request.getParameter(HttpInvocationCommand.CLASS_METHOD);

            Object handler = handlerTable.get(className);
            if (handler == null) {
                throw new Exception("proxy implementation of <" + className + "> not found while handling http request");
            }


            boolean returnParams = paramFlagTable.get(className);

            ObjectInputStream in = new ObjectInputStream(request.getInputStream());
            Vector data = (Vector) in.readObject();
            Class[] paramTypes = (Class[]) data.elementAt(0);
            Object[] args = (Object[]) data.elementAt(1);
            Object result = null;
            Throwable exception = null;

            Class type = interfaceTable.get(className);
            Method method = (type != null ? type : handler.getClass()).getMethod(methodName, paramTypes);
            if (method == null) {
                throw new Exception("method <" + methodName + "> of the proxy implementation <" + className +
                                    "> not found while handling http request");
            }
            try {
                result = method.invoke(handler, args);
            } catch (Throwable e) {
                exception = e;
                System.err.println(e.getMessage());
                if (e instanceof InvocationTargetException) {
                    exception = ((InvocationTargetException) e).getTargetException();
                    if (!(exception instanceof Serializable)) {
                        exception = e;
                    }
                }
                sendResponse(response, InvocationResult.getExceptionResult(exception));
                return;
            }
            InvocationResult resultObj = null;
            if (returnParams) {
                resultObj = InvocationResult.getResult(result, args);
            } else {
                resultObj = InvocationResult.getResult(result);
            }
            sendResponse(response, resultObj);

        } catch (Exception e) {
            System.err.println(e.getMessage());
            throw new Exception(e);
        }
    }

    @Override
    public String getName() {
        return "/rmi";
    }

    /**
     * helper method to send an object as a binary response packet to http client. This packet should be
     * handled by ApiProxy's internals properly on the client side.
     * 
     */
    private void sendResponse(HttpResponse response, Object data) throws IOException {
        byte[] array = getObjectAsBytes(data);
        response.sendResponsePacket(array.length, array, array.length, true);
    }

    /**
     * 
     * helper method to serialize an object into a byte[].
     * 
     */
    private byte[] getObjectAsBytes(Object data) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(buf);
        oos.writeObject(data);
        oos.flush();
        return buf.toByteArray();
    }

    private static String getClassName(Class clas) {
        String fullName = clas.getName();
        int index = 0;
        if ((index = fullName.lastIndexOf(".")) > -1) {
            fullName = fullName.substring(index + 1);
        }
        return fullName;
    }

    public void addProxyImplementation(Class classInterface, Object implementation) {

        if (implementation != null) {
            this.addProxyImplementation(getClassName(classInterface), implementation);
            interfaceTable.put(getClassName(classInterface), classInterface);
        }
    }

    public void addProxyImplementation(String interfaceName, Object implementation, boolean paramsDirty) {
        handlerTable.put(interfaceName, implementation);
        paramFlagTable.put(interfaceName, paramsDirty);
        interfaceTable.remove(interfaceName);
    }

    public void addProxyImplementation(String interfaceName, Object implementation) {
        addProxyImplementation(interfaceName, implementation, false);

    }

    public void removeProxyImplementation(String interfaceName) {
        handlerTable.remove(interfaceName);
        paramFlagTable.remove(interfaceName);
        interfaceTable.remove(interfaceName);
    }

}
