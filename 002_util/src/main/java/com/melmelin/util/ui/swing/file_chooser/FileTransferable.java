/*
 * Wraps a File array as a transfer payload offered only in the Java file-list flavor; the files
 * are copied into a List at construction, and getTransferData returns that same List.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransferable implements Transferable {
	private List transferList = null;
	
	public FileTransferable(File[] inTransferFiles)
	{
        transferList = new ArrayList(); 
        for(int i=0; i<inTransferFiles.length; i++)
        	transferList.add(inTransferFiles[i]); 	
        
	}
	
	public DataFlavor[] getTransferDataFlavors() 
	{ 
	    return new DataFlavor[] {DataFlavor.javaFileListFlavor}; 
	} 
	
	public boolean isDataFlavorSupported(DataFlavor flavor) 
	{ 
	    return (flavor != null) && flavor.equals(DataFlavor.javaFileListFlavor); 
	} 
	
	public Object getTransferData(DataFlavor dataFlavor) 
	{ 
		return transferList;
	} 
}
