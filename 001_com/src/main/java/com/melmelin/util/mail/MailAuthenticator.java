/*
 * Hands JavaMail the user name and password given at construction whenever it asks for
 * authentication.
 */
package com.melmelin.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
	private String user;
	private String pword;

	public MailAuthenticator(String user, String pword) {
		super();
		this.user = user;
		this.pword = pword;
	}

	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, pword);
	}

}
