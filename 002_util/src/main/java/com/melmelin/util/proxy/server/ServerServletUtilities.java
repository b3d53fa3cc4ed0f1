package com.melmelin.util.proxy.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * helper class to serialize and de-serialize an object over an HTTP servlet stream.
 *
 */
public class ServerServletUtilities {

    private ServerServletUtilities() {
    }


    /**
     * helper method to send a serializable object to the HttpServletResponse's outputstream. This packet should be
     * propoerly handled by ApiProxy's internals on the client side.
     *
     */
    public static void sendObjectToClient(HttpServletResponse res, Object data) throws IOException {
        ObjectOutputStream oos = null;
        oos = new ObjectOutputStream(res.getOutputStream());
        oos.writeObject(data);
        oos.flush();
    }

    public static Object readObjectFromClient(HttpServletRequest req) throws IOException {
        ObjectInputStream ois = null;
        ois = new ObjectInputStream(req.getInputStream());
        try {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IOException("class not found when deserializing from the stream:" + e.toString());
        }
    }

    /**
     * returns the value of parameter <b>param</b> as a String from the <b>req</b>.
     *
     */
    public static String getClientQueryParam(HttpServletRequest req, String param) throws IOException {

        String paramValue = "";
        String queryString = "&" + req.getQueryString();
        int end = queryString.lastIndexOf("&" + param + "=");
        if (end >= 0) {
            paramValue = queryString.substring(end + 1);
            paramValue = paramValue.substring(paramValue.indexOf("=") + 1);
            int index = paramValue.indexOf("&");
            if (index > 0) {
                paramValue = paramValue.substring(0, index);
            }
        }
        return paramValue;
    }

}
