/*
 * Carries one plain text mail as its receiver, subject and body text, set and read through
 * accessors that do no checking, so any field stays null until set.
 */
package de.torvivo.ipo.service;

/**
 * A plain text mail to one receiver.
 */
public class EMail {

	String receiver;
	String subject;
	String bodyText;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}
}
