/*
 * Rewrites a message's HTML so that local pictures travel as inline attachments. extractTokens
 * splits the HTML into text runs and tags, and each tag is checked for an img src or a body
 * background in double quotes. A referenced file is looked up as given, then under the template
 * folder. Each file found becomes an inline attachment, and its URL is replaced by "cid:" plus the
 * attachment's content id. Joining the tokens back together keeps every other part of the text as
 * it was. The message gets the old attachments plus the new ones, and the rewritten content.
 */
package com.melmelin.util.mail;

import java.io.File;
import java.util.ArrayList;

public class MailBuilder  {
	
	private static final String CID = "cid:";
	private static final String SRC = "src";
	private static final String BACKGROUND = "background";
	private static final String IMG = "img ";
	private static final String BODY = "body ";
	
	/**
		 * Gets the inline pictures from HTML content, and extracts
		 * them as in-line attachmens; images and content are then
		 * adapted
		 */
		public static void extractInlinePictures(MessageContent message, String templateFolder, ProgressListener listener) {
			// The existing attachments are copied first so that the new inline ones are appended
			// after them.
			Attachment[] orig = message.getAttachments();
			ArrayList<Attachment> list = new ArrayList<Attachment>();
			for (int i=0;i<orig.length;i++) {
				list.add(orig[i]); 
			}
			StringBuffer content = new StringBuffer();
			ArrayList<String> tokens = extractTokens(message.getContent());
			for (int i=0;i<tokens.size();i++) {
				String token = tokens.get(i);
				if (isMetaSection(token)) {
					String sectionLowerCase = token.toLowerCase();				
					int srcIndex = -1;
					boolean imageImg = false;
					boolean imageBody = false;
					
					// The assignment to srcIndex only runs once "img " is found; it takes the
					// first "src" anywhere in the lower-cased tag. An img tag without src then
					// falls through to the body check.
					imageImg = (sectionLowerCase.indexOf(IMG)>-1 && (srcIndex=sectionLowerCase.indexOf(SRC))>-1);
					int tagLength = SRC.length();
					if (!imageImg) {
						imageBody = (sectionLowerCase.indexOf(BODY)>-1 && (srcIndex=sectionLowerCase.indexOf(BACKGROUND))>-1);
						tagLength = BACKGROUND.length();
					}
					
					if (imageImg || imageBody) {
						// For <img src="/pics/a.png"> the start is "<img src", the url part is
						// ="/pics/a.png">, the quote is at index 1 and the path is "/pics/a.png".
						String start = token.substring(0,srcIndex+tagLength);
						String url = token.substring(srcIndex+tagLength);
						int urlStartIndex = url.indexOf("\"");						
						// A URL in single quotes or without quotes fails this test, and the token
						// is kept unchanged.
						if (urlStartIndex >-1 && url.length()>urlStartIndex+1) {							
							String temp = url.substring(urlStartIndex+1);
							int urlEndIndex = temp.indexOf("\"");
							if (urlEndIndex >-1) {								
								String path = temp.substring(0,urlEndIndex);
								
								// Strips leading slashes and backslashes but keeps at least one
								// character, so "/pics/a.png" becomes "pics/a.png" while "/"
								// stays.
								while ((path.startsWith("/") || path.startsWith("\\")) && path.length() > 1) {
									path = path.substring(1);
								}
								
								File file = new File(path);
								if (!file.exists()) {
									file = new File(templateFolder+File.separator+path);	
								}
								
								
								if (file.exists()) {
									if (listener != null) {
										listener.onInlinePictureAppended(file.getAbsolutePath(), file.length());
									}
									Attachment at = new Attachment(file.getName(), file.getAbsolutePath());
									// The content id becomes the display name, which is the value
									// placed after "cid:" below.
									at.setDisplayName(at.getContentId());
									at.setInline(true);
									list.add(at);
									String newUrl = new StringBuilder("\"").append(CID).append(at.getDisplayName()).append("\"").toString();
								    // Continuing the example, the tag becomes <img
								    // src="cid:id.<uid>.png">, with the text before and after the
								    // quotes kept.
								    token = new StringBuilder(start).append(url.substring(0, urlStartIndex)).append(newUrl).append(temp.substring(urlEndIndex+1)).toString();
								} else {
									// A missing file only prints a warning, and the original tag
									// stays in the output.
									System.err.println(new StringBuilder("inline picture not found: ").append(path).toString());
								}
							} 
						}
						
					}
					content.append(token);
				
				} else {
					content.append(token);
				}
			}
			Attachment[] ats = list.toArray(new Attachment[0]);
			message.setAttachments(ats);
			message.setContent(content.toString());
		}
		
		public static ArrayList<String> extractTokens(String html) {
			ArrayList<String> result = new ArrayList<String>();
			String toParse = html;
			String left = html;
			boolean forceEnd = false; 
			// Each pass emits the text before the next '<' and then the tag up to its '>'. "a<b>c"
			// gives "a", "<b>" and "c". If nothing remains after the last tag, an empty string is
			// added last.
			while (!forceEnd && toParse.indexOf("<")>-1) {
				int openIndex = toParse.indexOf("<");
				String section = null;
				if (openIndex>0) {
					result.add(toParse.substring(0, openIndex));
					section = toParse.substring( openIndex);
				} else {
					section = toParse;
				}
				if (section.length()>0) {
					int closeIndex = section.indexOf(">");
					if (closeIndex>-1) {
						section = section.substring(0, closeIndex+1);				
						left = toParse.substring(openIndex+section.length());
						toParse = left;
						result.add(section);
					} else {
						// unclosed tag: the remaining text is kept as is
						left = section;
						forceEnd = true;
					}
				}
			}
			// The text after the last tag, or an unclosed remainder such as "<b", always ends the
			// list, so joining the tokens rebuilds the input.
			result.add(left);
			return result;
		}
		
		/**
		 * Any token that starts with '<' and ends with '>' after trimming counts as a tag,
		 * whatever it contains.
		 */
		public static boolean isMetaSection(String section) {
			String test = section.trim().toLowerCase();
			if (test.startsWith("<") && test.endsWith(">")) {
				return true;
			}
			return false;
		}

	
}
