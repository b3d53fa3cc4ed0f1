package com.melmelin.util.ui.help;

import java.net.URL;

/**
 * A node of the help tree: a page or a folder. Nodes keep the identity equals of Object, since
 * parsers use them as keys while their page URL may change.
 */
public abstract class HelpNode {
  private String name;
  private boolean isFolder;

  /**
   * The constructor.
   * @param name the name shown in the tree.
   * @param isFolder a boolean that tells whether this node is a folder.
   */
  public HelpNode(String name, boolean isFolder) {
    this.name = name;
    this.isFolder = isFolder;
  }

  public String getName() {
    return name;
  }

  public boolean isFolder() {
    return isFolder;
  }

  /**
   * @return the URL of the page shown for this node.
   */
  public abstract URL getPageUrl();

  /**
   * @param url the URL of the page shown for this node.
   */
  public abstract void setPageUrl(URL url);
}
