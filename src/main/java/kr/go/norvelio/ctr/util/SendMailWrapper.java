package kr.go.norvelio.ctr.util;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * E-Mail 전송 모듈 클래스
 */
public class SendMailWrapper {
	
	private static final Logger logger = Logger.getLogger(SendMailWrapper.class);
	
	private static boolean MAIL_SESSION_DEBUG = false;
	
	private MimeMessage m_message;
	
	/**
	 * Mime Multi Part 변수
	 */
	private MimeMultipart m_multiPart;
	
	/**
	 * Mail Send용 Transport 변수
	 */
	private Transport m_transport;
	
	/**
	 * E-Mail Host
	 */
	private String m_strHost;
	
	/**
	 * E-Mail ID
	 */
	private String m_strId;
	
	/**
	 * E-Mail Password
	 */
	private String m_strPassword;
	
	/**
	 * HTML flag
	 */
	private boolean m_bHTML;
	
	/**
	 * Constructor
	 * @param _strHost
	 * @param _strId
	 * @param _strPassword
	 */
	public SendMailWrapper(String _strHost, String _strId, String _strPassword) {
		this.m_strHost = _strHost;
		this.m_strId = _strId;
		this.m_strPassword = _strPassword;
		
		Properties prop = new Properties();
		prop.put("mail.host", m_strHost);
		
		// Each wrapper has its own session, so each keeps its own mail.host.
		Session session = Session.getInstance(prop);
		session.setDebug(MAIL_SESSION_DEBUG);
		
		m_message = new MimeMessage(session);
		
		m_multiPart = new MimeMultipart();
		
		try {
			// If no smtp transport is available, the error is only logged and m_transport stays
			// null. send and close then throw NullPointerException.
			m_transport = session.getTransport("smtp");
		}catch(Exception e) {
			logger.error(e, e);
		}
	}
	/**
	 * 보내는 사람 셋팅
	 * @param _strFrom
	 * @throws AddressException
	 * @throws MessagingException 
	 */
	public void setFrom(String _strFrom) throws AddressException, MessagingException {
		m_message.setFrom(new InternetAddress(_strFrom));
	}
	
	/**
	 * 받는 사람 셋팅
	 * @param _strTo
	 * @throws AddressException
	 * @throws MessagingException
	 */
	public void setTo(String _strTo) throws AddressException, MessagingException {
		// Addresses are split on ';' and trimmed, e.g. "a@x; b@y" gives two recipients.
		String[] strToArray = SendMailUtil.getSplitedStringArr(_strTo, ";");
		setTo(strToArray);
	}
	
	/**
	 * 받는 사람 셋팅
	 * @param _strToArray
	 * @throws AddressException
	 * @throws MessagingException
	 */
	public void setTo(String[] _strToArray) throws AddressException, MessagingException {
		setRecipients(Message.RecipientType.TO, _strToArray);
	}
	
	/**
	 * 참조 셋팅
	 * @param _strCc
	 * @throws AddressException
	 * @throws MessagingException
	 */
	public void setCc(String _strCc) throws AddressException, MessagingException {
		String[] strCcArray = SendMailUtil.getSplitedStringArr(_strCc, ";");
		setCc(strCcArray);
	}
	
	/**
	 * 참조 셋팅
	 * @param _strCcArray
	 * @throws AddressException
	 * @throws MessagingException
	 */
	public void setCc(String[] _strCcArray) throws AddressException, MessagingException {
		setRecipients(Message.RecipientType.CC, _strCcArray);
	}
	
	/**
	 * 숨은 참조 셋팅
	 * @param _strBcc
	 * @throws AddressException
	 * @throws MessagingException
	 */
	public void setBcc(String _strBcc) throws AddressException, MessagingException {
		String[] strBccArray = SendMailUtil.getSplitedStringArr(_strBcc, ";");
		setBcc(strBccArray);
	}
	
	/**
	 * 숨은 참조 셋팅
	 * @param _strBccArray
	 * @throws AddressException
	 * @throws MessagingException
	 */
	public void setBcc(String[] _strBccArray) throws AddressException, MessagingException {
		setRecipients(Message.RecipientType.BCC, _strBccArray);
	}

	/**
	 * E-Mail 제목 셋팅
	 * @param _strSubject
	 * @throws MessagingException
	 */
	public void setSubject(String _strSubject) throws MessagingException {
		m_message.setSubject(SendMailUtil.ko_en(_strSubject));
	}
	
	/**
	 * E-Mail 내용 셋팅
	 * @param _strContent
	 * @throws MessagingException
	 */
	public void setContent(String _strContent) throws MessagingException {
		MimeBodyPart bodyPart = new MimeBodyPart();
		// Each call adds another body part and never replaces earlier ones. The text is
		// round-tripped through EUC-KR first, so characters outside it become '?'.
		bodyPart.setText(SendMailUtil.ko_en(_strContent), "euc-kr", m_bHTML ? "html" : "plain");
		m_multiPart.addBodyPart(bodyPart);
	}
	
	/**
	 * 첨부파일 셋팅
	 * @param _strPhyFilename
	 * @param _strVirFilename
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException 
	 */
	public void setAttachFile(String _strPhyFilename, String _strVirFilename) throws MessagingException, UnsupportedEncodingException {
		MimeBodyPart bodyPart = new MimeBodyPart();
		// FileDataSource reads the file only when the message is written, so the path must still
		// be readable at send time.
		FileDataSource fileSource = new FileDataSource(_strPhyFilename);
		
		bodyPart.setDataHandler(new DataHandler(fileSource));
		// The displayed name is RFC 2047 base64-encoded in EUC-KR and is independent of the
		// physical file name.
		bodyPart.setFileName(MimeUtility.encodeText(_strVirFilename, "EUC-KR", "B"));
		m_multiPart.addBodyPart(bodyPart);
	}
	
	/**
	 * HTML flag <p>
	 * _bFlag가 true일 경우에 이후 setContent 내용을 text/html로 설정합니다.
	 * @param _bFlag
	 * @throws MessagingException
	 */
	public void setHTML(boolean _bFlag) throws MessagingException {
		m_bHTML = _bFlag;
	}
	
	/**
	 * 메일 전송
	 * @throws MessagingException
	 */
	public void send() throws MessagingException {
		// All parts added so far are attached here. Parts added after this go only into a later
		// send.
		m_message.setContent(m_multiPart);
		
		// m_transport is connected with the credentials, sends over that same connection and is
		// closed in close().
		m_transport.connect(m_strHost, m_strId, m_strPassword);
		
		m_message.saveChanges();
		m_transport.sendMessage(m_message, m_message.getAllRecipients());
	}
	
	/**
	 * 연결 종료
	 * @throws MessagingException
	 */
	public void close() throws MessagingException {
		m_transport.close();
	}

	/**
	 * Send Mail Recipient 셋팅
	 * @param _type
	 * @param _strAddrArray
	 * @throws AddressException
	 * @throws MessagingException
	 */
	private void setRecipients(Message.RecipientType _type, String[] _strAddrArray) throws AddressException, MessagingException {
		// Replaces any earlier recipients of this type. An empty array clears them. A malformed
		// address throws AddressException before anything is set.
		InternetAddress[] address = new InternetAddress[_strAddrArray.length];
		for(int i=0;i<_strAddrArray.length;i++) {
			address[i] = new InternetAddress(_strAddrArray[i]);
		}
		m_message.setRecipients(_type, address);
	}
	
	public static void main(String[] args) throws AddressException, MessagingException, UnsupportedEncodingException {
		
		SendMailWrapper mail = new SendMailWrapper("mail.example", "", "");
		mail.setHTML(true);
		mail.setFrom("sender@mail.example");
		mail.setTo("recipient1@mail.example;recipient2@mail.example");
		mail.setSubject("한글테스트 ");
		mail.setContent("<html>한글테스트<br/><a href='http://www.daum.net'>http://www.daum.net</a><br/></html> ");
		mail.send();
		System.out.println("ok");
	}
}
