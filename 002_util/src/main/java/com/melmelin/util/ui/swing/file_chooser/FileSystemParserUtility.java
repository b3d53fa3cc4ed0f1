/*
 * Caches directory listings, parent directories and file-type descriptions so the file chooser
 * does not query the file system again and again. One shared instance, from getInstance, holds
 * three Hashtables keyed by a path plus display-name string. listFiles and getParentFile read
 * those tables unless asked to refresh, and clearFile drops one listing. lookupTree fills both the
 * listing and parent tables on a background thread by walking from a file up to the top. Listings
 * are sorted by display name, ignoring case, before caching, and access to the listing and parent
 * tables is synchronized on the table objects.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

public class FileSystemParserUtility
{
    /**
     * Directory listings keyed by getFileUniqueName; each value is a File array already sorted by
     * display name.
     */
    private Hashtable mFileTable        = null;
    /**
     * Parent directory for each key, filled by getParentFile and by the lookupTree thread.
     */
    private Hashtable mParentTable      = null;
    /**
     * Type descriptions keyed by extension including the dot, for example ".txt".
     */
    private Hashtable mDescriptionTable = null;
    private static final int INIT_SIZE = 10;
    /**
     * Created when the class loads, so every caller of getInstance shares the same caches.
     */
    private final static FileSystemParserUtility sInstance = new FileSystemParserUtility();

    private FileView       mFileView       = null;
    private FileSystemView mFileSystemView = null;
    
    /**
     * Protected, so subclasses and this package can still create instances with their own caches
     * apart from the shared one.
     */
    protected  FileSystemParserUtility() 
    {
        mFileTable        = new Hashtable(INIT_SIZE);
        mParentTable      = new Hashtable(INIT_SIZE);
        mDescriptionTable = new Hashtable(INIT_SIZE);
        mFileSystemView   = FileSystemView.getFileSystemView();
        mFileView         = new DefaultFileView();
    }
    
    public static FileSystemParserUtility getInstance()
    {
        return sInstance;
    }
    
    /**
     * Returns the cached listing unless inRefresh is true or nothing is cached; otherwise lists
     * the file when the view says it is traversable. A null or non-traversable file gives an empty
     * array, and a failing File.listFiles gives null.
     */
    public File[] listFiles(File inFile, boolean inRefresh)
    {
        String fileUniqueName = getFileUniqueName(inFile);
         File[] files = new File[0];
        
        boolean filesRetrieved = false;
        if (!inRefresh) 
        {
            synchronized (mFileTable) 
            {
                if (mFileTable.containsKey(fileUniqueName)) 
                {
                    files = (File[])mFileTable.get(fileUniqueName);
                    filesRetrieved = true;
                }
            } 
        }
        if (!filesRetrieved && inFile != null) 
        {
        	boolean isTraversable = false;
        	
			try
			{// fall back to isDirectory when isTraversable is unavailable
				isTraversable = inFile != null && mFileSystemView.isTraversable(inFile).booleanValue();
			} catch (NoSuchMethodError ex)
			{
				isTraversable = (inFile != null && inFile.isDirectory());
			}
            if (isTraversable) 
            {
                files = inFile.listFiles();
                // A null listing is returned but not cached. Roots, drives and other system nodes
                // are returned unsorted and uncached, so each call lists them again.
                if ((files != null) && !isSystemDirectory(inFile)) 
                {
                    // The sort works in place on the array that File.listFiles returned.
                    files = alphabeticSortFiles(files);
                    synchronized (mFileTable) 
                    {
                        mFileTable.put(fileUniqueName, files);
                    }
                }
            }     
        }
        return files;
    }

    /**
     * Makes the next listFiles call for this file read the disk again; the parent table is left as
     * it is.
     */
    public void clearFile(File inFile) 
    {
        synchronized (mFileTable) 
        {
            String fileUniqueName = getFileUniqueName(inFile);
            if (mFileTable.containsKey(fileUniqueName)) 
            {
                mFileTable.remove(fileUniqueName);
            }
        }  
    }

    /**
     * Returns at once; the new thread walks from inFile through getParentDirectory until that
     * returns null, caching each level's listing and each parent link. For /a/b it lists /a/b, /a
     * and /, and stores /a/b to /a and /a to /. The parameters are copied to final locals so the
     * anonymous Thread can read them.
     */
    public void lookupTree(File inFile, boolean inRefresh) 
    {
        final File   localFile    = inFile;
        final boolean localRefresh = inRefresh;
        new Thread() 
        {
            public void run() 
            {
                File file = localFile;
                File parentFile = null;
                
                while (file != null) 
                {
                    listFiles(file, localRefresh);
                    parentFile = mFileSystemView.getParentDirectory(file);
                    String fileUniqueName = getFileUniqueName(file);
                    if (parentFile != null) 
                    {
                        synchronized (mParentTable) 
                        {
                            mParentTable.put(fileUniqueName, parentFile);
                        }
                    }
                    file = parentFile;
                }
            }
        }
        .start();
    }

    /**
     * Returns null for a root without touching the cache. With inRefresh, or with no cached entry,
     * it asks the view and stores any non-null answer; otherwise it returns the cached parent.
     */
    public File getParentFile(File inFile, boolean inRefresh) 
    {
        File parentFile = null;
        if (!mFileSystemView.isRoot(inFile)) 
        {
            // Check and store run under one lock so a concurrent lookupTree thread cannot write
            // between them.
            synchronized (mParentTable) 
            {
                String fileUniqueName = getFileUniqueName(inFile);
                if (inRefresh || !mParentTable.containsKey(fileUniqueName)) 
                {
                    parentFile = mFileSystemView.getParentDirectory(inFile);
                    if (parentFile != null) 
                    {
                        mParentTable.put(fileUniqueName, parentFile);
                    }
                }
                else 
                {
                    parentFile = (File)mParentTable.get(fileUniqueName);
                }
            }
        }
        return parentFile;
    }

    /**
     * Cache key is the absolute path, "##", then the display name. For example, path "/home/a"
     * with display name N gives "/home/a##N". A null file (the node of a file array) gives "", which
     * is never stored.
     */
    private String getFileUniqueName(File inFile) 
    {
        if (inFile == null)
            return "";
        return inFile.getAbsolutePath() + "##" + mFileView.getName(inFile);
    }

    /**
     * Returns "" for null, missing files and names without a dot. The first file seen with an
     * extension sets the description for every later file with that extension. Keys are
     * case-sensitive, so ".TXT" and ".txt" are separate entries.
     */
    public String getTypeDescription(File inFile) 
    {
        String typeDescription = "";
        if (inFile != null && inFile.exists()) 
        {
            String fileName = inFile.getName();
            // lastIndexOf makes "a.tar.gz" use ".gz".
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > -1) 
            {
                String fileExt = fileName.substring(dotIndex);
                Object objDescription = mDescriptionTable.get(fileExt);
                if (objDescription != null) 
                {
                    typeDescription = (String)objDescription;
                }
                else 
                {
                    typeDescription = mFileView.getTypeDescription(inFile);
                    mDescriptionTable.put(fileExt, typeDescription);
                }
            }
        }
        return typeDescription;
    }

    /**
     * True for roots, computer nodes, drives and floppy drives. If the running JDK lacks these
     * methods, the error is swallowed and the result stays false.
     */
    private boolean isSystemDirectory(File inFile) 
    {
        boolean systemDirectory = false;
        try // file system view features may be unavailable
        {
	        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	        systemDirectory = fileSystemView.isRoot(inFile) || isComputerNode(inFile) ||
	            fileSystemView.isDrive(inFile) || fileSystemView.isFloppyDrive(inFile) ||
	            fileSystemView.isRoot(inFile);
        } catch (NoSuchMethodError ex)
        {
        	//ignore
        }
        return systemDirectory;
    }

    /**
     * True only for a path beginning with "::" that contains no backslash: "::X" qualifies,
     * "::X\Y" does not.
     */
    private boolean isComputerNode(File inFile) 
    {
        boolean computerNode = false;
        if (inFile != null) 
        {
            String path = inFile.getPath();
            if (path.startsWith("::") && path.indexOf("\\") == -1)
                computerNode = true;
        }
        return computerNode;
    }

    /**
     * Sorts in place and returns the same array; an empty array gives high = -1 and comes back
     * untouched.
     */
    private File[] alphabeticSortFiles(File[] files) 
    {
        return alphabeticSortFiles(files, 0, files.length - 1);
    }

    /**
     * Quicksort on display names, ignoring case, partitioned around the name of the middle
     * element.
     */
    private File[] alphabeticSortFiles(File files[], int low, int high) 
    {
     	int i = low, j = high;
        if (high > low) 
        {
            String mid = mFileView.getName(files[(high + low) / 2]);

            // i skips names below mid and j skips names above it, stopping at the bounds, and then
            // the pair is swapped. Example: [c,a,b] with mid "a" swaps to [a,c,b] with i=1, j=0;
            // the right part [c,b] then swaps to give [a,b,c].
            for (; i <= j;) 
            {
                for (; i < high && mFileView.getName(files[i]).compareToIgnoreCase(mid) < 0; i++);
                for (; j > low && mFileView.getName(files[j]).compareToIgnoreCase(mid) > 0; j--);
                if (i <= j) 
                {
                    File aTmp = files[i];
                    files[i] = files[j];
                    files[j] = aTmp;
                    i++;
                    j--;
                }
            }
            if (low < j)
                alphabeticSortFiles(files, low, j);
            if (i < high)
                alphabeticSortFiles(files, i, high);
        }
         return files; 
    }
 
	
}
