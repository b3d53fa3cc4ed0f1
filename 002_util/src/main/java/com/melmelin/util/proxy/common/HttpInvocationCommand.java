package com.melmelin.util.proxy.common;

/**
 * Proxy InvocationHandler uses this class to define commands it makes over HTTP protocol. The commands are
 * expected to be parameters in the http request made. Also the names of the parameter names are here.
 * 
 * 
 *         This class is not instantiatable, is just contains the parameter names.
 */
public class HttpInvocationCommand {

    private HttpInvocationCommand() {
    }

    public final static String CLASS_NAME = "class";
    public final static String CLASS_METHOD = "method";
    public final static String NULL_VALUE = "null value";

}
