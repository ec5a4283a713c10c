/*
 * Sends one plain-text message through JavaMail with SMTP authentication. The setters fill the
 * sender, recipients, subject and body, and then `send()` builds a new session and message from
 * them. The user and password given to the constructor reach the server only through the
 * authenticator, when the transport asks for credentials.
 */
package com.valtavex.utils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain text message sent over SMTP with authentication. The host, port and STARTTLS come
 * from JavaMail's own keys (mail.smtp.host, mail.smtp.port, mail.smtp.starttls.enable) in the
 * system properties.
 */
public class Mail {
	private final String user;
	private final String password;
	private String[] to = new String[0];
	private String from = "";
	private String subject = "";
	private String body = "";

	public Mail(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean send() throws Exception {
		// The system properties are defaults of this copy, so host and port are found through
		// them. Setting auth here changes only the copy, never `System`.
		Properties props = new Properties(System.getProperties());
		props.setProperty("mail.smtp.auth", "true");
		// `getInstance` makes a fresh session on each call rather than the shared default one, so
		// each send uses this object's own authenticator.
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		InternetAddress[] recipients = new InternetAddress[to.length];
		// Each string is parsed on its own, so one malformed address throws before anything is
		// sent.
		for (int i = 0; i < to.length; i++)
			recipients[i] = new InternetAddress(to[i]);
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(subject);
		message.setText(body);
		// `Transport.send` connects, sends and closes, and any failure propagates as an exception.
		// So `send()` returns true only on success and never returns false.
		Transport.send(message);
		return true;
	}
}
