package com.melmelin.util.ui.resources;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Caches images by classpath resource name. Only images that were found are cached, so a missing
 * resource is looked up again on every call and gives null, and getIcon then gives null too.
 */
public class IconUtilities {

    private static Map<String, Image> imageCache = new Hashtable<String, Image>();
    
    public static Image getImage(String filename) {
        Image img = imageCache.get(filename);
        
        if (img == null) {
            URL url = IconUtilities.class.getClassLoader().getResource(filename);
            if (url != null) {
                img = Toolkit.getDefaultToolkit().getImage(url);
                if (img != null) {
                    // Wait for the image to load completely
                    MediaTracker tracker = new MediaTracker(new JLabel());
                    tracker.addImage(img, 0);
                    try {
                        tracker.waitForAll();
                    } catch (InterruptedException e) {
                    }
                    imageCache.put(filename, img);
                }
            }
        }
        return img;
    }
    
    public static Icon getIcon(String filename) {
        Image img = getImage(filename);
        return img != null ? new ImageIcon(img) : null;
    }
}
