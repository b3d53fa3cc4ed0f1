package com.melmelin.util.ui.help;

import java.io.File;
import java.net.URL;

/**
 * This help parser returns the files in a directory.
 */
public class FileHelpParser implements HelpParser {
  private File directory;

  /**
   * The constructor.
   * @param directory a directory.
   */
  public FileHelpParser(File directory) {
    this.directory = directory;
  }

  /*
   * (non-Javadoc)
   * @see com.melmelin.util.ui.help.HelpParser#getChildren(com.melmelin.util.ui.help.HelpNode)
   */
  public HelpNode[] getChildren(HelpNode helpNode) {
    // Stays empty when the node is of another type or the directory does not exist.
    HelpNode[] children = new FileHelpNode[]{};

    File dir = null;
    // A null node stands for the root, as HelpParser requires, and maps to the directory given to
    // the constructor.
    if (helpNode instanceof FileHelpNode) {
      dir = ((FileHelpNode) helpNode).file;
    } else if (helpNode == null) {
      dir = directory;
    }

    if (dir != null && dir.exists()) {
      File[] files = dir.listFiles();
      children = new HelpNode[files.length];
      for (int i = 0; i < files.length; i++) {
        String filename = files[i].getName();
        String title = filename;
        // Only the last extension is dropped: "intro.page.html" gives the title "intro.page", and
        // a name without a dot is kept whole.
        int index = filename.lastIndexOf(".");
        if (index > -1) {
          title = filename.substring(0, index);
        }
        children[i] = new FileHelpNode(files[i], title, files[i].isDirectory());
      }
    }

    return children;
  }

  /**
   * A help node backed by a file.
   */
  private class FileHelpNode extends HelpNode {
    private File file;
    
    /**
     * The constructor.
     * @param file a file.
     * @param title a title.
     * @param isDir a boolean that tells whether this node is a folder.
     */
    public FileHelpNode(File file, String title, boolean isDir) {
      super(title, isDir);
      this.file = file;
    } 
    

    /**
     * A URL that cannot be turned into a file leaves the current file in place.
     */
    public void setPageUrl(URL url) {
      try {
        file = new File(url.toURI());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    /**
     * Returns null when the file cannot be turned into a URL.
     */
    public URL getPageUrl() {
      URL url = null;
      try {
        url = file.toURL();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return url;
    }
  }
}
