package com.melmelin.util.files.diff.ui;

/**
 * Told of the path a BrowseButton has just written into its field.
 */
public interface BrowseListener
{
	void onBrowsed(String path);
}
