package com.melmelin.util.ui.help;

import com.melmelin.util.proxy.client.HttpInvocationHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import nanoxml.XMLElement;

/**
 * This class retrieves the remote JavaHelp descriptor and builds a help parser
 * from its XML description.
 */
public class RemoteHelpParser {
  /**
   * Holds the last parser built; a failed load keeps the previous one, or null if none was ever
   * built.
   */
  private static HelpParser helpParser;

  /**
   * An instance of this class cannot be created.
   */
  private RemoteHelpParser() {
  }

  /**
   * This method fetches the help and becomes a data source for JavaHelp.
   * @param urlPath the URL path.
   * @param descriptor the descriptor filename.
   * @return a HelpParser.
   */
  public static HelpParser loadHelpDescriptor(String urlPath, String descriptor) {
    try {
      // The descriptor is read from urlPath plus "/" plus descriptor, while urlPath alone is the
      // base that page URLs are built on.
      URL u = new URL(urlPath + "/" + descriptor);
      URLConnection connection = u.openConnection();
      // The socket factory must be applied before getInputStream opens the connection.
      HttpInvocationHandler.applySSLSocketFactory(connection);
      InputStream inputStream = connection.getInputStream();

      // Create a buffer for reading.
      byte[] buf = new byte[2000];
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      int bytesread;
      try {
        while ((bytesread = inputStream.read(buf)) > -1) {
          bytes.write(buf, 0, bytesread);
        }
      } finally {
        // Closed whether the read ends or fails, so the connection is not left open.
        inputStream.close();
      }

      // Decoded once as a whole, so a character cut by a chunk boundary stays whole.
      String text = bytes.toString("UTF-8");
      XMLElement xmlElement = new XMLElement();
      xmlElement.parseString(text);

      helpParser = new XmlHelpParser(xmlElement, new URL(urlPath));

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Returns the earlier parser, or null, when this load failed.
    return helpParser;
  }

  /**
   * This method returns the last help parser loaded.
   * @return HelpParser.
   */
  public static HelpParser getHelpParser() {
    return helpParser;
  }
}
