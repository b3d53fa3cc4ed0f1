package com.melmelin.util.http;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class WebAppUtil
{
	private static final String WEBINF = "WEB-INF";
	private static final String osname = System.getProperty("os.name").toLowerCase();
	
	
	
	
	/**
	 * finds the web application root from the class loader URLs or, failing that, from the system properties
	 * 
	 * @return inspected root, or null if it is not unique
	 */
	public static String getWebAppPath()
	{
		String webapp = null;
		
		Set paths = new HashSet();
		ClassLoader cls = WebAppUtil.class.getClassLoader();
		if(cls instanceof URLClassLoader)
		{
			URLClassLoader urlLoader = (URLClassLoader)cls;
			URL[] urls = urlLoader.getURLs();
			if(urls!=null)
			{
				for(URL url : urls)
				{
					String path = url.getPath();
					// fix windows path 
					if(osname.indexOf("windows")>-1 && path.startsWith("/")) path = path.substring(1);
					
					int index = path.indexOf(WEBINF);
					if(index>-1)
					{
						// Only "%20" is decoded: "/opt/my%20app/WEB-INF/lib/x.jar" gives "/opt/my
						// app/".
						paths.add(path.substring(0, index).replaceAll("%20", " "));
					}
				}
				if(paths.size()==1) webapp = (String)paths.iterator().next();
			}
		}
		
		
		// Class loader candidates stay in paths, so they also count toward uniqueness here.
		if(webapp==null)
		{
			// screen all the system properties
			Enumeration e = System.getProperties().keys();
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				String val = System.getProperty(key);
				
				int index = val.indexOf(WEBINF);
				if(index>-1)
				{
					paths.add(val.substring(0, index));
				}
			}
			if(paths.size()==1) webapp = (String)paths.iterator().next();
		}	

		return webapp;
	}

}
