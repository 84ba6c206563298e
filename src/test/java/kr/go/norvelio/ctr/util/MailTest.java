/*
 * Tests SendMailWrapper, MailSender and SendMailUtil's helpers. Sends go to a GreenMail SMTP
 * server on port 25 of the loopback address, with authentication off and mailboxes emptied before
 * each test. A hand-written server on a second loopback address accepts MAIL only after AUTH PLAIN
 * with fixed credentials, so a send proves the wrapper logged in on the same connection.
 * MailSender reads the settings file named by the fiu.configure system property, which is
 * rewritten between sends and cleared after the class. Korean subject, body and attachment name
 * check EUC-KR handling end to end.
 */
package kr.go.norvelio.ctr.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
    /**
     * A fresh folder for each test, holding the attachment or the MailSender settings.
     */
    @TempDir Path dir;

    @BeforeAll
    static void start() {
        // Port 25 is bound directly, so the tests need the right to bind a low port and no other
        // server on it.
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
        // Emptying all mailboxes makes the message counts in each test start from zero.
        smtp.purgeEmailFromAllMailboxes();
    }

    @Test
    void wrapperSendsToEveryRecipientWithKoreanTextAndAttachment() throws Exception {
        File file = dir.resolve("report.txt").toFile();
        // Written as EUC-KR so the byte comparison at the end shows the attachment is sent
        // unchanged.
        Files.write(file.toPath(), "첨부 내용".getBytes("EUC-KR"));

        SendMailWrapper mail = new SendMailWrapper("127.0.0.1", "", "");
        mail.setHTML(true);
        mail.setFrom("sender@test.local");
        // Semicolon-separated addresses become two To recipients.
        mail.setTo("to1@test.local; to2@test.local");
        mail.setCc("cc@test.local");
        mail.setBcc("bcc@test.local");
        mail.setSubject("한글 제목");
        mail.setContent("한글 본문");
        mail.setAttachFile(file.getPath(), "보고서.txt");
        mail.send();
        mail.close();

        // GreenMail keeps one delivered copy per envelope recipient: two To, one Cc and one Bcc
        // make four.
        assertTrue(smtp.waitForIncomingEmail(5000, 4));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(4, got.length);
        MimeMessage m = got[0];
        assertEquals("sender@test.local", m.getFrom()[0].toString());
        assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
        assertEquals("cc@test.local", m.getRecipients(Message.RecipientType.CC)[0].toString());
        // The Bcc address goes only into the envelope and never appears in the headers.
        assertNull(m.getRecipients(Message.RecipientType.BCC));
        assertEquals("한글 제목", m.getSubject());
        MimeMultipart parts = (MimeMultipart) m.getContent();
        // The HTML flag and the EUC-KR charset show up on the first body part.
        assertEquals("text/html; charset=euc-kr", parts.getBodyPart(0).getContentType());
        assertEquals("한글 본문", parts.getBodyPart(0).getContent());
        MimeBodyPart attached = (MimeBodyPart) parts.getBodyPart(1);
        // The file name is MIME-encoded in the header, so it is decoded before the comparison.
        assertEquals("보고서.txt", MimeUtility.decodeText(attached.getFileName()));
        assertArrayEquals("첨부 내용".getBytes("EUC-KR"), attached.getInputStream().readAllBytes());
    }

    /**
     * An SMTP server on 127.0.0.2:25 that takes mail only on a connection that logged in as
     * alert / pw1 with AUTH PLAIN; it answers each connection in a thread of its own and keeps the
     * subjects of the mail it took.
     */
    static List<String> loginOnlyServer(ServerSocket server) {
        // Handler threads write and the test thread reads this list, so it must be safe for
        // concurrent use.
        List<String> subjects = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> {
                        // ISO-8859-1 maps bytes one to one, and listing s in the try closes the
                        // socket when the session ends or fails.
                        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1))) {
                            PrintStream out = new PrintStream(s.getOutputStream(), true, "ISO-8859-1");
                            out.print("220 test\r\n");
                            boolean loggedIn = false;
                            for (String line; (line = in.readLine()) != null;) {
                                String cmd = line.toUpperCase();
                                // Only AUTH PLAIN is advertised, so the client has to use it.
                                if (cmd.startsWith("EHLO")) out.print("250-test\r\n250 AUTH PLAIN\r\n");
                                else if (cmd.startsWith("AUTH PLAIN")) {
                                    // The 11 characters are AUTH PLAIN and a space; anything after
                                    // them is the initial response, and without one a 334 prompt
                                    // asks for it on its own line.
                                    String cred = line.length() > 11 ? line.substring(11) : null;
                                    if (cred == null) {
                                        out.print("334 \r\n");
                                        cred = in.readLine();
                                    }
                                    // An AUTH PLAIN credential decodes to authzid, NUL, user, NUL,
                                    // password; checking only the tail accepts any authzid.
                                    loggedIn = new String(Base64.getDecoder().decode(cred), StandardCharsets.ISO_8859_1).endsWith("\0alert\0pw1");
                                    out.print(loggedIn ? "235 ok\r\n" : "535 no\r\n");
                                } else if (cmd.startsWith("MAIL")) out.print(loggedIn ? "250 ok\r\n" : "530 login first\r\n");
                                else if (cmd.startsWith("DATA")) {
                                    out.print("354 go\r\n");
                                    // Reads the message up to the lone dot line and keeps each
                                    // Subject header; if the connection drops, readLine gives null
                                    // and the catch ends the handler.
                                    for (String d; !(d = in.readLine()).equals(".");)
                                        if (d.startsWith("Subject: ")) subjects.add(d.substring(9));
                                    out.print("250 ok\r\n");
                                } else if (cmd.startsWith("QUIT")) {
                                    out.print("221 bye\r\n");
                                    // QUIT ends the session; any other command, RCPT included,
                                    // gets 250.
                                    break;
                                } else out.print("250 ok\r\n");
                            }
                        } catch (Exception e) {
                        }
                    }).start();
                } catch (Exception closed) {
                }
            }
        }).start();
        // The list is returned at once and fills as mail arrives; the accept loop ends when the
        // socket is closed and accept throws.
        return subjects;
    }

    @Test
    void wrapperSendsOverTheConnectionItLoggedIn() throws Exception {
        // Binding the second loopback address leaves port 25 on the first one to GreenMail.
        try (ServerSocket server = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.2"))) {
            List<String> subjects = loginOnlyServer(server);
            SendMailWrapper mail = new SendMailWrapper("127.0.0.2", "alert", "pw1");
            mail.setFrom("alert@test.local");
            mail.setTo("ops@test.local");
            mail.setSubject("login");
            mail.setContent("body");
            mail.send();
            mail.close();
            // SMTP waits for the reply to the final dot, and the subject is recorded before that
            // reply, so it is in the list by the time send returns.
            assertEquals(List.of("login"), subjects);
        }
    }

    @Test
    void malformedAddressIsRefused() {
        SendMailWrapper mail = new SendMailWrapper("127.0.0.1", "", "");
        // One malformed address in the list makes setTo throw rather than skip it.
        assertThrows(AddressException.class, () -> mail.setTo("ok@test.local;bad address@@x"));
    }

    @Test
    void mailSenderSendsOnlyWhenEnabled() throws Exception {
        Path conf = dir.resolve("FIUConfigure.properties");
        // MailSender finds its settings file through this property.
        System.setProperty("fiu.configure", conf.toString());

        // With MAIL_ENABLE missing, and then set to false, neither send reaches the server.
        Files.write(conf, "MAIL_HOST=127.0.0.1\n".getBytes(StandardCharsets.ISO_8859_1));
        new MailSender("off", new Exception("missing")).send();
        Files.write(conf, "MAIL_ENABLE=false\nMAIL_HOST=127.0.0.1\n".getBytes(StandardCharsets.ISO_8859_1));
        new MailSender("off", new Exception("false")).send();
        assertEquals(0, smtp.getReceivedMessages().length);

        // The flag is written with spaces and in upper case, so it must be trimmed and compared
        // without regard to case.
        Files.write(conf, "MAIL_ENABLE= TRUE \nMAIL_HOST=127.0.0.1\nMAIL_FROM=alert@test.local\nMAIL_TO=ops1@test.local; ops2@test.local\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        new MailSender("경고", new Exception("장애 발생")).send();
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(2, got.length);
        // Return-Path shows that MAIL_FROM is used as the envelope sender.
        assertEquals("<alert@test.local>", got[0].getHeader("Return-Path", null));
        // The semicolon list becomes a comma-separated To header.
        assertEquals("ops1@test.local, ops2@test.local", got[0].getHeader("To", null));
        assertEquals("경고", got[0].getSubject());
        assertEquals("장애 발생", ((MimeMultipart) got[0].getContent()).getBodyPart(0).getContent());
        assertEquals("text/plain; charset=euc-kr", ((MimeMultipart) got[0].getContent()).getBodyPart(0).getContentType());
    }

    @Test
    void splitAndKoreanRoundTrip() throws Exception {
        // Empty pieces and surrounding spaces are dropped, and with a null separator a|b still
        // splits.
        assertArrayEquals(new String[] { "a", "b" }, SendMailUtil.getSplitedStringArr("a;; b ", ";"));
        assertArrayEquals(new String[] { "a", "b" }, SendMailUtil.getSplitedStringArr("a|b", null));
        // Empty input gives an empty array, not one empty string.
        assertEquals(0, SendMailUtil.getSplitedStringArr("", ";").length);

        // Two Hangul syllables and a letter give length 5, consistent with each syllable becoming
        // two one-byte chars from EUC-KR's two-byte encoding.
        String en = SendMailUtil.en("한글a");
        assertEquals(5, en.length());
        assertEquals("한글a", SendMailUtil.ko(en));
        // A character outside EUC-KR, here an emoji, comes back as a single question mark.
        assertEquals("한글?", SendMailUtil.ko_en("한글😀"));
    }
}
