package com.melmelin.util.mail;

import java.util.Date;

public class Attachment
{    
    // data    
    private  String displayName;    
    private  String fullPath;
    private  int id;
    private int mailUid;
        
    public final static int NORMAL = 1;
    public final static int DETACHED = 2;
    public final static int DELETED = 3;
    
    /**
     * setDetached moves this between NORMAL and DETACHED, while setState stores any int without
     * checking it against the three constants.
     */
    private int state=NORMAL;
    
    private boolean inline;
    
    private MailTarget from;
    private Date date;
    
    private static final String FILE_TYPE = "file://";
    
    private MailAttachmentUID uid;
    
    public Attachment()  {
    	uid = MailAttachmentUID.getNewObjectUID();
        displayName = "";
        fullPath = "";
        id = -1;
    }
    
    
    public Attachment(String displayName, String fullPath)  {
        this();
        this.displayName = displayName;
        if (fullPath.toLowerCase().startsWith(FILE_TYPE)) {
        	this.fullPath = fullPath.substring(FILE_TYPE.length());
        } else {
        	this.fullPath = fullPath;
        }
    }    
    
    public Object clone() {
    	// The copy goes through the two-argument constructor, so its uid comes from a new
    	// getNewObjectUID call rather than from this instance.
    	Attachment clone = new Attachment(this.displayName, this.fullPath);
    	clone.from = this.from;
    	clone.date = this.date;
    	clone.inline = this.inline;
    	clone.state = this.state;
    	clone.id = this.id;
    	clone.mailUid = this.mailUid;
    	return clone;
    }
    
    public String getContentId() {
    	String ext = "";
    	// For "photo.big.jpg" the last dot gives ".jpg", so the id is "id." + uid + ".jpg"; a name
    	// without a dot gets no extension.
    	int index = displayName.lastIndexOf(".");
    	if (index >-1) {
    		ext = displayName.substring(index);
    	}
    	String result = new StringBuilder("id.").append(uid).append(ext).toString();
    	return result;
    }
    
    public static void main(String[] args) {
		Attachment at = new Attachment("test.jpg", "test");
		System.out.println(at.getContentId());
    }
    
    public boolean equals(Object obj) {
    	boolean result = false;
    	if (obj instanceof Attachment) {
    		Attachment at = (Attachment) obj;
    		// Two attachments still at the default id of -1 compare equal, whatever their names
    		// and paths.
    		result = (this.id == at.getId());
    	}
    	return result;
    }
    
    public int hashCode() {
    	return id;
    }
    
    public void setDetached(boolean detached) {
    	state = (detached)? DETACHED : NORMAL;
    }
    
    public int getId() {
        return id;
    }
    
    public int getMailUid() {
		return mailUid;
	}

    public void setId(int id) {
        this.id = id;
    }
    
	public void setMailUid(int uid) {
		this.mailUid = uid;
	}

    public String getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(String name) {
        this.displayName = name;
    }
    
    public String getFullPath() {
        return fullPath;
    }
    
    public void setFullPath(String fullPath) {
        if (fullPath.toLowerCase().startsWith(FILE_TYPE)) {
        	this.fullPath = fullPath.substring(FILE_TYPE.length());
        } else {
        	this.fullPath = fullPath;
        }
    }       
    
    // override Object
    
    public String toString() {
        return new StringBuilder("ATTACHMENT ").append(displayName).toString();
    }

    
	public int getState() {
		return state;
	}

	
	public void setState(int state) {
		this.state = state;
	}
	
	public boolean isInline() {
		return inline;
	}


	
	public void setInline(boolean inline) {
		this.inline = inline;
	}


	
	public MailTarget getFrom() {
		return from;
	}


	
	public void setFrom(MailTarget target) {
		this.from = target;
	}


	
	public Date getDate() {
		return date;
	}


	
	public void setDate(Date date) {
		this.date = date;
	}
}
