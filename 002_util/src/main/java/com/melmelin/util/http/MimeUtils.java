/*
 * Maps a file name's extension to a MIME content type through a static table filled once when the
 * class loads. guessContentTypeFromName lowercases the name, takes the text from its last dot on,
 * and looks it up, falling back to text/plain.
 */
package com.melmelin.util.http;

import java.util.Hashtable;
import java.util.Map;

/**
 * Utility class for accessing mime types
 *
 */
public class MimeUtils {

    /**
     * Keys are lowercase and include the leading dot, matching the substring that
     * guessContentTypeFromName extracts.
     */
    private static Map contentTable;

    static{

        contentTable=new Hashtable();

        contentTable.put(".html", "text/html");
        contentTable.put(".htm", "text/html");

        contentTable.put(".txt", "text/plain");
        contentTable.put(".java", "text/plain");
        
        contentTable.put(".gif", "image/gif");
        contentTable.put(".jpg", "image/jpeg");
        contentTable.put(".jpeg", "image/jpeg");

        contentTable.put(".jar", "application/java-archive");
        contentTable.put(".jnlp", "application/x-java-jnlp-file");

        contentTable.put(".wmv", "video/x-ms-wmv");
        contentTable.put(".xml", "application/xml");
        contentTable.put(".exe", "application/octet-stream");
        contentTable.put(".zip", "application/octet-stream");
        contentTable.put(".asf", "video/x-ms-asf");
        contentTable.put(".wma", "audio/x-ms-wma");
        contentTable.put(".wax", "audio/x-ms-wax");
        contentTable.put(".wm", "video/x-ms-wm");
        contentTable.put(".wmx", "video/x-ms-wmx");
        contentTable.put(".ra", "audio/vnd.rn-realaudio");
        contentTable.put(".ram", "audio/vnd.rn-realaudio");
        contentTable.put(".rpm", "video/vnd.rn-realvideo");

        contentTable.put(".bmp", "image/bmp");
        
        contentTable.put(".png", "image/png");
        contentTable.put(".mp3", "audio/mpeg");
        contentTable.put(".mp2", "audio/mpeg");
        contentTable.put(".mpga", "audio/mpeg");
        contentTable.put(".wav", "audio/x-wav");

		contentTable.put(".doc", "application/msword");
        contentTable.put(".xls", "application/msaccess");
		contentTable.put(".pdf", "application/pdf");
        contentTable.put(".rtf", "application/rtf");
        // ".zip" was already put above; this later put replaces it, so lookups return
        // application/zip.
        contentTable.put(".zip", "application/zip");

    }

    /**
     * Determines the content type of a file based on its file name. For example,
     * foo.gif = image/gif, etc., etc.
     *
     * @param fileName the file name to guess the content type from
     * @return the guessed content type
     */
    public static String guessContentTypeFromName(String fileName) {

        // Kept for a name with no dot, an unknown extension, or a trailing dot whose extension is
        // just ".".
        String contentType = "text/plain";

        // Lowercasing lets "Photo.JPG" match the ".jpg" key; a null name throws
        // NullPointerException here.
        fileName=fileName.toLowerCase();
        int lastDotPos=fileName.lastIndexOf(".");
        if(lastDotPos>-1){
            // Only the last dot counts: "photo.jpg" gives ".jpg" and image/jpeg, while
            // "site.tar.gz" gives ".gz", which is absent, so text/plain.
            String ext = fileName.substring(lastDotPos);
            String guessed = (String)contentTable.get(ext);
            if(guessed!=null)
                contentType=guessed;
        }

        return contentType;
    }


}
