package com.melmelin.util.stream;

import java.io.File;

/**
 * Follows the copy of one or more files.
 */
public interface StreamCopyListener {

    public void onFileCopyStart(File file);

    public void onFileCopyEnding(File file);

    public void onFileCopyEnded(File file);

    /** the length copied so far */
    public void onLengthChanged(long copied);

    /** the length copied so far of the total length */
    public void onLengthChanged(long copied, long length);
}
