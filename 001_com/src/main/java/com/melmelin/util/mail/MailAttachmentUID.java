/*
 * Hands out increasing IDs starting at 1 from a synchronized static counter, which restarts with
 * each JVM.
 */
package com.melmelin.util.mail;

public class MailAttachmentUID {
	
	private static long lastUid = 0;
	
	private long uid;
	
	private MailAttachmentUID(long uid) {
		this.uid = uid;
	}
	
	public static synchronized MailAttachmentUID getNewObjectUID() {
		return new MailAttachmentUID(++lastUid);
	}
	
	public String toString() {
		return Long.toString(uid);
	}
}
