package com.melmelin.util.ui.help;

import java.io.File;
import java.util.Comparator;

/**
 * This class is a comparator for comparing files.
 */
public class FileComparator implements Comparator {
  
  /**
   * The compare method.
   * @param obj1 object1.
   * @param obj2 object2.
   * @return int.
   */
  public int compare(Object obj1, Object obj2) {
    // A pair that is not two files compares as 1, and so does a directory against a plain file,
    // which puts the directory after it.
    int result = 1;
    if ((obj1 instanceof File) && (obj2 instanceof File)) {
      File file1 = (File) obj1;
      File file2 = (File) obj2;

      // Plain files are ordered before directories.
      if (file2.isDirectory() && (file1.isDirectory() == false)) {
        result = -1;
      } else if (file1.isDirectory() == file2.isDirectory()) {
        // Two entries of the same kind are ordered by abstract path name, as File.compareTo
        // defines.
        result = file1.compareTo(file2);
      }
    }
    return result;
  }
  
  /**
   * The equals method.
   * @param o an object.
   * @return boolean.
   */
  public boolean equals(Object o) {
    return false;
  }

}
