package com.belroria.utils;

import com.belroria.Config;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain-text e-mail sent through the SMTP server, port and credentials of Config.
 */
public class Mail {

	private static final int SMTPS_PORT = 465;

	private String[] mTo;
	private String mFrom;
	private String mSubject;
	private String mBody;

	public void setTo(String[] to) {
		mTo = to;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setBody(String body) {
		mBody = body;
	}

	/**
	 * Sends the mail. False when a recipient, the sender, the subject or the body is missing; an
	 * exception when the server refuses it or cannot be reached.
	 */
	public boolean send() throws Exception {
		if (mTo == null || mTo.length == 0 || StringUtils.isBlank(mFrom) || StringUtils.isBlank(mSubject) || StringUtils.isBlank(mBody)) {
			return false;
		}
		final String username = Config.getSmtpAuthUsername();
		final String password = Config.getSmtpAuthPassword();
		final boolean auth = !StringUtils.isBlank(username);

		Properties props = new Properties();
		props.put("mail.smtp.host", Config.getSmtpServer());
		props.put("mail.smtp.port", String.valueOf(Config.getSmtpPort()));
		props.put("mail.smtp.auth", String.valueOf(auth));
		// Implicit TLS on the SMTPS port only.
		props.put("mail.smtp.ssl.enable", String.valueOf(Config.getSmtpPort() == SMTPS_PORT));
		props.put("mail.smtp.connectiontimeout", "30000");
		props.put("mail.smtp.timeout", "30000");

		Session session = Session.getInstance(props, !auth ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mFrom));
		InternetAddress[] recipients = new InternetAddress[mTo.length];
		for (int i = 0; i < mTo.length; i++) {
			recipients[i] = new InternetAddress(mTo[i]);
		}
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(mSubject);
		message.setSentDate(new Date());
		message.setText(mBody);
		Transport.send(message);
		return true;
	}
}
