/*
 * Represents one mail address with an optional display name. The address can be built from an
 * InternetAddress or parsed from a string, which throws AddressException on bad syntax. Equality
 * compares both fields.
 */
package com.melmelin.util.mail;

import java.io.Serializable;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class MailTarget  implements Serializable {    
    private String address;
    private String displayString = "";
    
    public MailTarget() {}

    public static MailTarget getMailTarget(String address) throws AddressException {
        InternetAddress iAdr = new InternetAddress(address);
        MailTarget result = new MailTarget(iAdr);
        return result;
    }
    
    public MailTarget(InternetAddress add) {
        super();
        this.address = add.getAddress();
        // getPersonal gives null when the address has no personal name, so displayString can be
        // null even though it starts as "".
        this.displayString = add.getPersonal();
    }
    
    
    public Object clone() {
    	MailTarget clone = new MailTarget();
    	clone.address = this.address;
    	clone.displayString = this.displayString;
    	return clone;
    }
        
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof MailTarget) {
            MailTarget t = (MailTarget) obj;     
            // Equal only when the address and the display string both match, where two nulls count
            // as a match.
            if (((this.address==null && t.getAddress() == null) || 
                    (this.address != null && this.address.equals(t.getAddress()))) && 
                    ((this.displayString ==null && t.getDisplayString() == null) || 
                            (this.displayString != null && this.displayString.equals(t.getDisplayString())))) {
                
                result = true;
            }    
        }
        return result;
    }

	/**
	 * @return address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the address.
	 * @param address The address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return displayString
	 */
	public String getDisplayString() {
		return displayString;
	} 
	
	/**
	 * Sets the displayString.
	 * @param displayString The displayString to set
	 */
	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}   
    
}
