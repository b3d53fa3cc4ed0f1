package com.melmelin.util.proxy.common;

import java.io.Serializable;

/**
 * This class is used to transfer reponses and exceptions to the call ProxyInvocationHandler sends to
 * servlet/http handler on a server. It is helpful to have a single object containing both exceptions and responses.
 */
public class InvocationResult implements Serializable {
    static final long serialVersionUID = 2000001;

    private Type type;
    /**
     * used to indicate an exception occured during the remote method invocation.
     */
    private Throwable exceptionThrown;

    /**
     * the result of the reomote method invocation, return value of the method.
     */
    private Object returnedResult;

    /**
     * parameters of the method call that can be modified during the invocation. (e.g. out parameters in java).
     */
    private Object[] returnedParameters;

    private InvocationResult(Type type,
                             Throwable exceptionThrown,
                             Object returnedResult,
                             Object[] returnedParameters) {
        super();
        this.type = type;
        this.exceptionThrown = exceptionThrown;
        this.returnedResult = returnedResult;
        this.returnedParameters = returnedParameters;
    }

    public InvocationResult() {
    }

    public static InvocationResult getExceptionResult(Throwable exceptionThrown) {
        return new InvocationResult(Type.EXCEPTION, exceptionThrown, null, null);
    }

    public static InvocationResult getResult(Object returnedResult) {
        return new InvocationResult(Type.CLASSIC_REMOTE_CALL, null, returnedResult, null);
    }

    public static InvocationResult getResult(Object returnedResult, Object[] returnedParameters) {
        return new InvocationResult(Type.RETURN_PARAMETERS, null, returnedResult, returnedParameters);
    }

    public Type getType() {
        return type;
    }

    public Throwable getExceptionThrown() {
        return exceptionThrown;
    }

    public Object getReturnedResult() {
        return returnedResult;
    }

    public Object[] getReturnedParameters() {
        return returnedParameters;
    }

    public enum Type {
        EXCEPTION, CLASSIC_REMOTE_CALL, RETURN_PARAMETERS
    };

}
