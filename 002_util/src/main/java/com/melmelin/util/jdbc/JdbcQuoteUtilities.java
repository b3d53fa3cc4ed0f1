package com.melmelin.util.jdbc;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Class with the means to convert sensitive characters in XML.
 * This class only translates "\r", '\'', '"' and '\\'.
 */
public class JdbcQuoteUtilities
{

	/**
	 * Converts an object in an XML string with the encoded sensitive characters.
	 * @param obj the object to convert.
	 * @return a string with the XML representation.
	 * @see #xmlDecode
	 */
	public static String xmlEncode(Object obj)
	{
		String xml = "";
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(output);
		encoder.writeObject(obj);
		encoder.flush();
		encoder.close();
		xml = quoteCharacters(output.toString());
		return xml;
	}

	/**
	 * Converts an XML string to it's serialized object.
	 * @param xml the XML string.
	 * @return the serialized object.
	 */
	public static Object xmlDecode(String xml)
	{
		String unquotedXml = null;
		Object obj = null;
		unquotedXml = unquoteReplacements(xml);
		ByteArrayInputStream input = new ByteArrayInputStream(unquotedXml.getBytes());
		XMLDecoder decoder = new XMLDecoder(input);
		obj = decoder.readObject();
		decoder.close();
		return obj;
	}

	public static String replaceAll(String in, String from, String to)
	{
		StringBuffer result = new StringBuffer();
		int index = -1;
		while ((index = in.indexOf(from)) > -1)
		{
			result.append(in.substring(0, index));
			result.append(to);
			if (in.length() > index + from.length())
			{
				in = in.substring(index + from.length());
			}else
			{
				in = "";
			}
		}
		result.append(in);
		return result.toString();
	}

	/**
	 * Replace all of the unquoted characters in the string.
	 */
	public static String unquoteReplacements(String in)
	{
		if (null == in) return null;
		String out = in;
		out = replaceAll(out, "&quot;", "\"");
		out = replaceAll(out, "&apos;", "'");
		out = replaceAll(out, "&bksh;", "\\");

		return out;
	}

	/**
	 * Searches for sensative characters in a string copy.
	 * @param in the string to search for sensitive characters
	 * @return a copy of the string with the sensitive characters translated. 
	 *         null if the input was null.
	 */
	public static String quoteCharacters(String in)
	{
		if (null == in) return null;
		StringBuffer out = null;
		int in_length = in.length();
		int offset = 0;
		char current;

		for (int i = 0; i < in_length; i++)
		{
			String t = null;
			current = in.charAt(i);

			// search for escaped characters
			if (current == '\r')
			{
				t = "&#13;";
			}else if (current == '\"')
			{
				t = "&quot;";
			}else if (current == '\'')
			{
				t = "&apos;";
			}else if (current == '\\')
			{
				t = "&bksh;";
			}

			// copy any escaped seqenvces
			if (t != null)
			{
				if (out == null) out = new StringBuffer(in);
				out.replace(i + offset, i + offset + 1, t);
				offset += t.length() - 1;
			}
		}

		// unchanged input is returned as is
		if (out == null)
		{
			return in;
		}else
		{
			return out.toString();
		}

	}

}
