/*
 * Sends plain-text mail through Spring's JavaMailSenderImpl, which this class extends, so host and
 * session settings come from the inherited sender. send ties JavaMail session debugging to the
 * logger's debug level, builds the message in createMessage and hands it to the inherited
 * send(MimeMessage), rethrowing a MessagingException unchecked.
 */
package de.torvivo.ipo.service;

import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class EmailServiceImpl extends JavaMailSenderImpl implements I_EmailService {

	private final Logger logger 				= Logger.getLogger(this.getClass());

	public EmailServiceImpl() {
		super();
	}

	public void send(EMail eMail) {
		
		getSession().setDebug(logger.isDebugEnabled());

	    logger.debug("Sending email to '" + eMail.getReceiver() + "'");
		logger.debug("JavaMail session properties: " + getSession().getProperties());

	    try {
			send(createMessage(eMail));
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

    private MimeMessage createMessage(EMail eMail) throws MessagingException {
    	
    	// TODO: From and To encoding
    	
    	MimeMessageHelper message = new MimeMessageHelper(createMimeMessage(), false);
    	message.setFrom("noreply@mailer.example");
    	// The strict flag makes parse reject malformed receiver strings; a comma-separated
    	// receiver yields several recipients.
    	message.setTo(InternetAddress.parse(eMail.getReceiver(), true));
    	String subject = eMail.getSubject();
    	// A null subject or body becomes an empty string.
    	message.setSubject(subject != null ? subject : "");
    	String text = eMail.getBodyText();
    	message.setText(text != null ? text : "");
    	message.setSentDate(new Date());
    	return message.getMimeMessage();
    }
}
