/*
 * Holds one mail message: sender, reply-to, to, cc and bcc recipients, subject, HTML or plain
 * content, an optional text version with a send-as-text flag, attachments, a send date and a read
 * flag. MailBuilder reads and replaces the content and attachments when it turns local pictures
 * into inline attachments. containsAttachements reports whether any attachment is a regular one
 * rather than an inline picture.
 */
package com.melmelin.util.mail;

import java.util.Date;

public class MessageContent
{
	public final long serialVersionUID = 19232391L;
    protected String subject;
    protected String content;
    protected Attachment[] attachments;
    protected MailTarget from;
    private MailTarget[] tos;
    private MailTarget[] ccs;
    private MailTarget[] bccs;
    private MailTarget replyTo;
    protected Date  sendDate;
    protected boolean hasBeenRead;
    
    private String contentAsText;
    private boolean sendAsText;
    
    public MessageContent() {
        // The default constructor gives every reference field a non-null empty value and sets the
        // send date to the time of construction.
        replyTo = new MailTarget();
        from = new MailTarget();
        tos = new MailTarget[] {};
        ccs = new MailTarget[] {};
        bccs = new MailTarget[] {};
        content = "";
        subject = "";
        attachments = new Attachment[] {};
        sendDate = new Date();
        hasBeenRead = false;
    }

    /**
     * The values are stored exactly as passed, null included, unlike the empty defaults of the
     * no-argument constructor.
     */
    public MessageContent(MailTarget from, MailTarget replyTo, MailTarget[] to, MailTarget[] cc,  MailTarget[] bcc, String subject, String body, Attachment[] attachments, Date sendDate) {
        this.from = from;
        this.replyTo = replyTo;
        this.tos = to;
        this.ccs = cc;
        this.bccs = bcc;
        this.content = body;
        this.subject = subject;
        this.attachments = attachments;
        this.sendDate = sendDate;
        this.hasBeenRead = false;
    }
    
    // getters / setters
    
    /**
     * @return from
     */
    public MailTarget getFrom() {
        return from;
    }

    /**
     * @param from from
     */
    public void setFrom(MailTarget from) {
        this.from = from;
    }
    
    /**
     * @return bccs
     */
    public MailTarget[] getBccs() {
        return bccs;
    }

    /**
     * @param bccs bccs
     */
    public void setBccs(MailTarget[] bccs) {
        this.bccs = bccs;
    }

    /**
     * @return to
     */
    public MailTarget[] getTos() {
        return tos;
    }

    /**
     * @param to to
     */
    public void setTos(MailTarget[] to) {
        this.tos = to;
    }
    
    /**
     * @return cc
     */
    public MailTarget[] getCcs() {
        return ccs;
    }

    /**
     * @param cc cc
     */
    public void setCcs(MailTarget[] cc) {
        this.ccs = cc;
    }
    
    /**
     * @return the attachments
     */

    public Attachment[] getAttachments() {
		return attachments;
	}

    
	/**
	 * Sets the attachments.
	 * @param attachments The attachments to set
	 */
	public void setAttachments(Attachment[] attachments) {
		// Arrays are stored and returned as the same object, so changing the caller's array
		// changes this message too.
		this.attachments = attachments;
	}
    
	public boolean containsAttachements() {
		boolean contains = false;
		// The loop stops at the first attachment that is not inline: [inline, inline, regular]
		// gives true at the third, while an empty array or only inline pictures gives false.
		for (int i=0;!contains && i<attachments.length;i++) {
			contains = !attachments[i].isInline();
		}
		return contains;
	}
	
    /**
     * @return String
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return String
     */
    public String getContent() {
        return content;
    }

    /**
     * @param body body
     */
    public void setContent(String body) {
        this.content = body;
    }

    /**
     * @return boolean
     */
    public boolean isSendAsText() {
        return sendAsText;
    }

    /**
     * Null unless set, since neither constructor fills it; sendAsText likewise starts false.
     */
    public String getContentAsText() {
		return contentAsText;
	}


	
	public void setContentAsText(String contentAsText) {
		this.contentAsText = contentAsText;
	}


	/**
     * @param sendAsText sendAsText
     */
    public void setSendAsText(boolean sendAsText) {
        this.sendAsText = sendAsText;
    }
	   
	/**
	 * @return replyTo
	 */
	public MailTarget getReplyTo() {
		return replyTo;
	}


}
