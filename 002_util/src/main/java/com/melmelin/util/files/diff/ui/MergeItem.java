/*
 * Contract for merge panes: real preferred size, text content, vertical view position.
 */
package com.melmelin.util.files.diff.ui;

import java.awt.Dimension;

public interface MergeItem 
{
	Dimension getRealPreferredSize();
	String getContent();
	void setViewPosition(int y);
}
