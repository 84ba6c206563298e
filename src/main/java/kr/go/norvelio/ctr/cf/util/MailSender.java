/*
 * Sends an error notice by mail, with the given title as subject and the throwable's message as
 * body. Host, login, sender and recipient are read from configuration at each send. Nothing is
 * sent unless the mail-enable setting is present and set to true, and a failure to address or
 * deliver the mail is logged and stops the process.
 */
package kr.go.norvelio.ctr.cf.util;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import kr.go.norvelio.ctr.util.FIUConfigure;
import kr.go.norvelio.ctr.util.SendMailWrapper;

import org.apache.log4j.Logger;

public class MailSender {
    private static final Logger logger = Logger.getLogger(MailSender.class);
    
	String title;
	Throwable t;
	
	public MailSender(String title, Throwable t) {
		this.title = title;
		this.t = t;
	}
	public void send() {
		String isEnable = FIUConfigure.getProperty(FIUConfigure.CF.MAIL_ENABLE);
		// The check trims and ignores case, so " TRUE " turns mail on, while a missing value or
		// "yes" skips sending without any log.
		if ( isEnable != null && "true".equalsIgnoreCase(isEnable.trim()) ) {
			String host     = FIUConfigure.getProperty(FIUConfigure.CF.MAIL_HOST);
			String id       = FIUConfigure.getProperty(FIUConfigure.CF.MAIL_ID);
			String password = FIUConfigure.getProperty(FIUConfigure.CF.MAIL_PASSWORD);
			String from      = FIUConfigure.getProperty(FIUConfigure.CF.MAIL_FROM);
			String to       = FIUConfigure.getProperty(FIUConfigure.CF.MAIL_TO);

			SendMailWrapper mail = new SendMailWrapper(host, id, password);
			try {
				mail.setFrom(from);
				mail.setTo(to);
				mail.setSubject(this.title);
				mail.setContent(this.t.getMessage());
				mail.send();
			} catch (AddressException e) {
                logger.error(e);
                logger.error("#### Fatal Fail to Send Mail!");
                // System.exit(0) ends the whole JVM with a success status, so the caller never
                // regains control after a mail failure.
                System.exit(0);
			} catch (MessagingException e) {
                logger.error(e);
                logger.error("#### Fatal Fail to Send Mail!");
                System.exit(0);
			}
		}
	}
}
