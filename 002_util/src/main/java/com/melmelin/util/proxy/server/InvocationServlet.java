package com.melmelin.util.proxy.server;

import com.melmelin.util.proxy.common.HttpInvocationCommand;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A class extending servlet to receive method calls from InvokationProxies over HTTP. It cannot be used in php-like
 * manner to start the server, it is just a servlet that should be running on servlet/application server. It acts as a
 * single point of entry for all remote method calls.
 */
public class InvocationServlet extends HttpServlet {


    private static Hashtable handlerTable = new Hashtable();
    // the interface an implementation was added with, if any: only its methods are invoked
    private static Hashtable interfaceTable = new Hashtable();


    public static void addProxyImplementation(Class classInterface, Object implementation) {

        if (implementation != null) {
            addProxyImplementation(getClassName(classInterface), implementation);
            interfaceTable.put(getClassName(classInterface), classInterface);
        }
    }

    public static String getClassName(Class clas) {
        String fullName = clas.getName();
        int index = 0;
        if ((index = fullName.lastIndexOf(".")) > -1) {
            fullName = fullName.substring(index + 1);
        }
        return fullName;
    }

    public static void addProxyImplementation(String interfaceName, Object implementation) {
        handlerTable.put(interfaceName, implementation);
        interfaceTable.remove(interfaceName);
    }

    public static void removeProxyImplementation(Object key) {

        if (key != null) {
            handlerTable.remove(key);
            interfaceTable.remove(key);
        }
    }

    /**
     * the get method is very simple. A client will send a parameter telling the class name to call on and the methods
     * parameter types and values in the request. The methodArgs and parameter types will be send as a serializable
     * object in the body of request stream.
     * 
     * 
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        try {
            String className = ServerServletUtilities.getClientQueryParam(req, HttpInvocationCommand.CLASS_NAME);
            String methodName = ServerServletUtilities.getClientQueryParam(req, HttpInvocationCommand.CLASS_METHOD);

            Object handler = handlerTable.get(className);
            if (handler == null) {
                throw new ServletException("proxy implementation of <" + className + "> not found while handling http request");
            }


            Vector data = (Vector) ServerServletUtilities.readObjectFromClient(req);
            Class[] paramTypes = (Class[]) data.elementAt(0);
            Object[] args = (Object[]) data.elementAt(1);
            Object result = null;
            Throwable exception = null;

            Class type = (Class) interfaceTable.get(className);
            Method method = (type != null ? type : handler.getClass()).getMethod(methodName, paramTypes);
            if (method == null) {
                throw new ServletException("method <" + methodName + "> of the proxy implementation <" + className +
                                           "> not found while handling http request");
            }
            try {
                result = method.invoke(handler, args);
            } catch (Throwable e) {
                exception = e;
                e.printStackTrace();
                if (e instanceof InvocationTargetException) {
                    exception = ((InvocationTargetException) e).getTargetException();
                    if (!(exception instanceof Serializable)) {
                        exception = e;
                    }
                }
                ServerServletUtilities.sendObjectToClient(res, exception);
                return;
            }
            if (result != null) {
                ServerServletUtilities.sendObjectToClient(res, result);
            } else {
                ServerServletUtilities.sendObjectToClient(res, HttpInvocationCommand.NULL_VALUE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * the post method is handled the same way as the get method.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        doGet(req, res);
    }

}
