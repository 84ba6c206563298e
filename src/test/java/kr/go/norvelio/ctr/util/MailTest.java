package kr.go.norvelio.ctr.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import kr.go.norvelio.ctr.cf.util.MailSender;

/** SendMailWrapper, MailSender and SendMailUtil against an SMTP server on 127.0.0.1:25. */
class MailTest {

    static GreenMail smtp;
    @TempDir Path dir;

    @BeforeAll
    static void start() {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
    }

    @AfterAll
    static void stop() {
        smtp.stop();
        System.clearProperty("fiu.configure");
    }

    @BeforeEach
    void clear() throws Exception {
        smtp.purgeEmailFromAllMailboxes();
    }

    @Test
    void wrapperSendsToEveryRecipientWithKoreanTextAndAttachment() throws Exception {
        File file = dir.resolve("report.txt").toFile();
        Files.write(file.toPath(), "첨부 내용".getBytes("EUC-KR"));

        SendMailWrapper mail = new SendMailWrapper("127.0.0.1", "", "");
        mail.setHTML(true);
        mail.setFrom("sender@test.local");
        mail.setTo("to1@test.local; to2@test.local");
        mail.setCc("cc@test.local");
        mail.setBcc("bcc@test.local");
        mail.setSubject("한글 제목");
        mail.setContent("한글 본문");
        mail.setAttachFile(file.getPath(), "보고서.txt");
        mail.send();
        mail.close();

        assertTrue(smtp.waitForIncomingEmail(5000, 4));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(4, got.length);
        MimeMessage m = got[0];
        assertEquals("sender@test.local", m.getFrom()[0].toString());
        assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
        assertEquals("cc@test.local", m.getRecipients(Message.RecipientType.CC)[0].toString());
        assertNull(m.getRecipients(Message.RecipientType.BCC));
        assertEquals("한글 제목", m.getSubject());
        MimeMultipart parts = (MimeMultipart) m.getContent();
        assertEquals("text/html; charset=euc-kr", parts.getBodyPart(0).getContentType());
        assertEquals("한글 본문", parts.getBodyPart(0).getContent());
        MimeBodyPart attached = (MimeBodyPart) parts.getBodyPart(1);
        assertEquals("보고서.txt", MimeUtility.decodeText(attached.getFileName()));
        assertArrayEquals("첨부 내용".getBytes("EUC-KR"), attached.getInputStream().readAllBytes());
    }

    @Test
    void malformedAddressIsRefused() {
        SendMailWrapper mail = new SendMailWrapper("127.0.0.1", "", "");
        assertThrows(AddressException.class, () -> mail.setTo("ok@test.local;bad address@@x"));
    }

    @Test
    void mailSenderSendsOnlyWhenEnabled() throws Exception {
        Path conf = dir.resolve("FIUConfigure.properties");
        System.setProperty("fiu.configure", conf.toString());

        Files.write(conf, "MAIL_HOST=127.0.0.1\n".getBytes(StandardCharsets.ISO_8859_1));
        new MailSender("off", new Exception("missing")).send();
        Files.write(conf, "MAIL_ENABLE=false\nMAIL_HOST=127.0.0.1\n".getBytes(StandardCharsets.ISO_8859_1));
        new MailSender("off", new Exception("false")).send();
        assertEquals(0, smtp.getReceivedMessages().length);

        Files.write(conf, "MAIL_ENABLE= TRUE \nMAIL_HOST=127.0.0.1\nMAIL_FROM=alert@test.local\nMAIL_TO=ops1@test.local; ops2@test.local\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        new MailSender("경고", new Exception("장애 발생")).send();
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(2, got.length);
        assertEquals("<alert@test.local>", got[0].getHeader("Return-Path", null));
        assertEquals("ops1@test.local, ops2@test.local", got[0].getHeader("To", null));
        assertEquals("경고", got[0].getSubject());
        assertEquals("장애 발생", ((MimeMultipart) got[0].getContent()).getBodyPart(0).getContent());
        assertEquals("text/plain; charset=euc-kr", ((MimeMultipart) got[0].getContent()).getBodyPart(0).getContentType());
    }

    @Test
    void splitAndKoreanRoundTrip() throws Exception {
        assertArrayEquals(new String[] { "a", "b" }, SendMailUtil.getSplitedStringArr("a;; b ", ";"));
        assertArrayEquals(new String[] { "a", "b" }, SendMailUtil.getSplitedStringArr("a|b", null));
        assertEquals(0, SendMailUtil.getSplitedStringArr("", ";").length);

        String en = SendMailUtil.en("한글a");
        assertEquals(5, en.length());
        assertEquals("한글a", SendMailUtil.ko(en));
        assertEquals("한글?", SendMailUtil.ko_en("한글😀"));
    }
}
