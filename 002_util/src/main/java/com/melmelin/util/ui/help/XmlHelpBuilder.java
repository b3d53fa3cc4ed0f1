package com.melmelin.util.ui.help;

import java.io.File;
import java.util.Arrays;

public class XmlHelpBuilder {
  /**
   * This method builds an XML representation of the file that was constructed.
   * @param dir the directory
   * @param sb the buffer the XML is appended to.
   * @throws Exception something went wrong.
   */
  public static void buildFile(File dir, StringBuffer sb) throws Exception {
    // Only directories and names containing ".htm", which also matches ".html", are written; any
    // other file is skipped.
    if (dir.isDirectory() || dir.getName().indexOf(".htm") > -1) {
      sb.append("<node url=\"");
      sb.append(escape(dir.getName()));
      sb.append("\" name=\"");
      // The name attribute drops only the last extension, so "setup.html" gives "setup".
      String name = dir.getName();
      int index = name.lastIndexOf(".");
      if (index > -1) {
        name = name.substring(0, index);
      }
      sb.append(escape(name));
      sb.append("\" isFolder=\"");
      if (dir.isDirectory()) {
        sb.append("true\">\n");
      } else {
        sb.append("false\">\n");
      }

      // listFiles returns null for plain files, so only directories get nested nodes.
      File[] files = dir.listFiles();
      if (files != null) {
        // Sort the files.
        Arrays.sort(files, new FileComparator());
        for (File file : files) {
          buildFile(file, sb);
        }
      }
      sb.append("</node>\n");
    }
  }

  /**
   * Escapes the characters a file name may hold that would end or break an attribute value.
   */
  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
