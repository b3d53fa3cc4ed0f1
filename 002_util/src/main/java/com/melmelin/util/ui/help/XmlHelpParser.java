/*
 * Turns a parsed XML help descriptor into a tree of URL-backed help nodes. The constructor builds
 * the whole tree at once and records each node's children in a table, so getChildren only looks
 * them up. Each child's URL is its parent's URL plus "/" plus the element's url attribute, so the
 * paths add up level by level.
 */
package com.melmelin.util.ui.help;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import nanoxml.XMLElement;

/**
 * This help parser builds its nodes from an XML help descriptor.
 */
public class XmlHelpParser implements HelpParser {
  private UrlHelpNode rootNode;
  private Hashtable<UrlHelpNode, ArrayList<UrlHelpNode>> table = new Hashtable<UrlHelpNode, ArrayList<UrlHelpNode>>();

  public XmlHelpParser(XMLElement xmlElement, URL urlRoot) {
    rootNode = new UrlHelpNode(urlRoot, "root", true);
    build(rootNode, xmlElement);
  }

  private void build(UrlHelpNode parent, XMLElement element) {
    XMLElement[] childrenElements = (XMLElement[]) element.getChildren().toArray(new XMLElement[]{});
    ArrayList children = new ArrayList<UrlHelpNode>();
    // The entry is stored before any children are added, so a leaf element still maps to an empty
    // list.
    table.put(parent, children);
    URL url;

    for (XMLElement childElement : childrenElements) {
      String urlPath = childElement.getProperty("url");
      String name = childElement.getProperty("name");
      String isFolder = childElement.getProperty("isFolder");

      try {
        String pageUrl = (parent.getPageUrl().toString() + "/" + urlPath).replaceAll(" ", "%20");
        url = new URL(pageUrl);
        boolean isDir = "true".equalsIgnoreCase(isFolder);

        UrlHelpNode node = new UrlHelpNode(url, name, isDir);
        children.add(node);
        build(node, childElement);
      } catch (Exception e) {
        // A child whose URL fails is skipped with its whole subtree, and its siblings are still
        // built.
        e.printStackTrace();
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.melmelin.util.ui.help.HelpParser#getChildren(com.melmelin.util.ui.help.HelpNode)
   */
  public HelpNode[] getChildren(HelpNode helpNode) {
    HelpNode[] children = new HelpNode[0];
    if (helpNode == null) {
      // A null node means the root, as the HelpParser contract requires.
      helpNode = rootNode;
    }

    ArrayList list = table.get(helpNode);
    // A node with no entry in the table gets an empty array.
    if (list != null) {
      children = (HelpNode[]) list.toArray(children);
    }
    return children;
  }

  /**
   * A help node backed by a URL.
   */
  private class UrlHelpNode extends HelpNode {
    private URL url;

    /**
     * The constructor.
     * @param url a URL.
     * @param title a title.
     * @param isDir a boolean that tells whether this node is a folder.
     */
    public UrlHelpNode(URL url, String title, boolean isDir) {
      super(title, isDir);
      this.url = url;
    }

    public void setPageUrl(URL url) {
      this.url = url;
    }

    public URL getPageUrl() {
      return url;
    }
  }
}
