package com.obnonor.webservice.wizards.importwizard.hp;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every authentication request of a URL connection with the user name and
 * password given to the import wizards.
 */
public class MyAuthenticator extends Authenticator {

	private String username;
	private String password;

	public MyAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		// A new char array is made on each call. A null password throws NullPointerException here,
		// not in the constructor.
		return new PasswordAuthentication(username, password.toCharArray());
	}
}
