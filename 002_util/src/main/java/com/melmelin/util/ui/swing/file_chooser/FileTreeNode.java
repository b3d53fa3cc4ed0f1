/*
 * Tree node for a directory chooser. Each node wraps one File, or a File array at a top node, and
 * caches its icon and display name from the given FileView. lookupSubDirectories asks the shared
 * FileSystemParserUtility for the cached listing and adds a child for each entry that is a
 * directory or drive. refresh clears that cache entry and rebuilds the children.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.tree.DefaultMutableTreeNode;

public class FileTreeNode extends DefaultMutableTreeNode
{
	/**
	 * Starts false so a node not yet expanded shows as expandable; only lookupSubDirectories
	 * changes it, to true when no subdirectory was found.
	 */
	private boolean  mIsLeaf = false;
	private String   mName   = "";
	private File     mFile   = null;
	private Icon     mIcon   = null;
	private FileView mFileView  = null;
	
	/**
	 * mFile and mFileView stay null here, so lookupSubDirectories lists nothing and marks this
	 * node a leaf.
	 */
	public FileTreeNode(File[] inFiles)
	{
	   super(inFiles);	
	}
	
	public FileTreeNode(FileView inFileView, File inFile)
    {
	   super(inFile);
	   mFile     = inFile;
	   mFileView = inFileView;
	   
	   mIcon     = mFileView.getIcon(mFile);
	   mName     = mFileView.getName(mFile);
    }
	
	public File getFile()
	{
		Object object = super.getUserObject();
		return (object instanceof File) ? (File)object : null;
	}

	public File[] getFiles()
	{
		Object object = super.getUserObject();
		return (object instanceof File[]) ? (File[])object : new File[0];
	}	
	
	public boolean isLeaf()
	{
		return mIsLeaf;
	}
	
	/**
	 * Appends without clearing, so a second call adds duplicate children; refresh removes the
	 * children first.
	 */
	public void lookupSubDirectories()
	{
		File[] files = FileSystemParserUtility.getInstance().listFiles(mFile, false);
		if ((files != null)) 
        {
			for(int i=0; i<files.length; i++)
			{
				if (isDir(files[i]))
				{
					add(new FileTreeNode(mFileView, files[i]));
				}
			}
		}	
		mIsLeaf = (getChildCount() == 0);
	}
		
	public void refresh()
	{
		FileSystemParserUtility.getInstance().clearFile(mFile);
		removeAllChildren();
		lookupSubDirectories();
	}
	
	public Icon   getIcon()
	{
		return mIcon;
	}

	public String getName()
	{
		return mName;
	}
	
	/**
	 * Drives and floppy drives count as directories even when isDirectory is false.
	 */
	public boolean isDir(File f) 
    {
    	boolean ret = false;
		try
		{// fall back to isDirectory when isDrive, isFloppyDrive are unavailable
			FileSystemView fileSystemView = FileSystemView.getFileSystemView();
			ret = f.isDirectory() ||  fileSystemView.isDrive(f) || fileSystemView.isFloppyDrive(f);
		} catch (NoSuchMethodError ex)
		{
			ret = f.isDirectory();
		}
		return ret;
    }		
	
}
