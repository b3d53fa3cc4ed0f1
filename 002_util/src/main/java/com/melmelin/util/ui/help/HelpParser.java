package com.melmelin.util.ui.help;

/**
 * This interface defines the methods required so that the Java Help panel knows
 * what is in each directory. If there are no children within the node,
 * this method returns an empty array. A null value can be passed in as the
 * node and in that case, the method should return the children of the
 * root.
 */
public interface HelpParser {

  /**
   * Returns the children of a node.
   * @param parent the parent node, or null for the root.
   * @return HelpNode[]
   */
  public HelpNode[] getChildren(HelpNode parent);
}
