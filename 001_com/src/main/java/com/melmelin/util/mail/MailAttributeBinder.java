/*
 * Declares a single lookup that returns a String value for a given name.
 */
package com.melmelin.util.mail;

public interface MailAttributeBinder  {
	public String getAttributeValue(String name);
	
	
}
