/*
 * Sends mail through MailSender, BasicMailSender and PeriodicallyMailSender to an in-process
 * GreenMail SMTP server and checks what arrives. Before each test the server starts on a free
 * port, and a javax.mail Session pointing at it is bound under SESSION in InMemoryJndi. The
 * senders resolve that session through ENV. The receive helper waits for the expected number of
 * messages and collects them by recipient.
 */
package fip.utils.core.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import fip.utils.core.jndi.InMemoryJndi;
import fip.utils.core.jndi.JNDIEnvironmentProps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailSenderTest {

    /**
     * The JNDI environment of InMemoryJndi, passed to every send so that SESSION is found where
     * startSmtpServer bound it.
     */
    private static final JNDIEnvironmentProps ENV = InMemoryJndi.ENVIRONMENT;
    private static final String SESSION = "fip.test.MailSession";
    private static final String FROM = "robot@fip.test";

    private GreenMail smtp;

    @Before
    public void startSmtpServer() throws Exception {
        // A dynamic port avoids clashes, and the session properties use the port the server
        // actually got.
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        Properties properties = new Properties();
        properties.put("mail.smtp.host", "127.0.0.1");
        properties.put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        InMemoryJndi.bind(SESSION, Session.getInstance(properties));
    }

    @After
    public void stopSmtpServer() {
        smtp.stop();
    }

    @Test
    public void aggregatesMailsOfTheSameSettingsWithinAPeriod() throws Exception {
        // The two mails with the same recipient and sender are merged into one whose subject
        // counts them, while the other recipients get one mail each, so three messages arrive.
        MailSender.send(ENV, SESSION, "desk@fip.test", FROM, "first", "one");
        MailSender.send(ENV, SESSION, "desk@fip.test", FROM, "second", "two");
        MailSender.send(ENV, SESSION, "single@fip.test", FROM, "alone", "body");
        // A null subject arrives as an empty subject.
        MailSender.send(ENV, SESSION, "blank@fip.test", FROM, null, "no subject");

        Map<String, MimeMessage> mails = receive(3);
        MimeMessage aggregated = mails.get("desk@fip.test");
        assertTrue(aggregated.getSubject(), aggregated.getSubject().startsWith("2 mails accumulated"));
        String body = ((String) aggregated.getContent()).replace("\r\n", "\n");
        assertTrue(body, body.contains("Subj: first\nBody: one") && body.contains("Subj: second\nBody: two"));
        assertEquals("alone", mails.get("single@fip.test").getSubject());
        assertEquals("body", mails.get("single@fip.test").getContent());
        assertEquals("", mails.get("blank@fip.test").getSubject());
    }

    @Test
    public void sendsHtmlCopiesAndReplyToAsGiven() throws Exception {
        // The arguments are, in order: to, from, reply-to, cc, bcc, subject, body and an HTML
        // flag.
        MailSender.send(ENV, SESSION, "to@fip.test", FROM, "reply@fip.test", "cc@fip.test", "bcc@fip.test", "report", "<b>done</b>", true);
        // BasicMailSender sends the same mail to each address in its list.
        new BasicMailSender(ENV, SESSION, FROM, Arrays.asList("first@fip.test", "second@fip.test")).send("basic", "text");

        // There are five inboxes: to, cc and bcc each receive the HTML mail, and first and second
        // each receive the plain one.
        Map<String, MimeMessage> mails = receive(5);
        // Each copy, the bcc copy included, carries the HTML body, the reply-to address and the cc
        // header.
        for (String recipient : Arrays.asList("to@fip.test", "cc@fip.test", "bcc@fip.test")) {
            MimeMessage html = mails.get(recipient);
            assertTrue(html.getContentType().startsWith("text/html"));
            assertEquals("<b>done</b>", html.getContent());
            assertArrayEquals(new Address[]{new InternetAddress("reply@fip.test")}, html.getReplyTo());
            assertArrayEquals(new Address[]{new InternetAddress("cc@fip.test")}, html.getRecipients(Message.RecipientType.CC));
        }
        assertEquals("basic", mails.get("second@fip.test").getSubject());
        // The mail from BasicMailSender reads FROM as its reply address.
        assertArrayEquals(new Address[]{new InternetAddress(FROM)}, mails.get("first@fip.test").getReplyTo());
    }

    @Test
    public void refusesMailsWithoutRecipientOrSender() {
        // A null recipient and a null sender must each fail with NullPointerException.
        try {
            MailSender.send(ENV, SESSION, null, FROM, "subject", "content");
            fail("no recipient");
        } catch (NullPointerException expected) {
        }
        try {
            MailSender.sendHTMLMail(ENV, SESSION, "to@fip.test", null, null, null, "subject", "content");
            fail("no sender");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void sendsAttachmentsImmediately() throws Exception {
        // A single attachment and a list of attachments both produce a multipart with the text
        // first and the files after it; the three inboxes are one, cc and two.
        MailSender.sendImmediately(ENV, SESSION, FROM, "one@fip.test", "cc@fip.test", "report", "see attached",
                attachment("a.txt"), false);
        MailSender.sendImmediately(ENV, SESSION, FROM, "two@fip.test", null, "reports", "<i>see</i>",
                Arrays.asList(attachment("b.txt"), attachment("c.txt")), true);

        Map<String, MimeMessage> mails = receive(3);
        MimeMessage one = mails.get("one@fip.test");
        assertEquals("report", one.getSubject());
        assertArrayEquals(new Address[]{new InternetAddress(FROM)}, one.getFrom());
        // The reply-to address equals the sender.
        assertArrayEquals(new Address[]{new InternetAddress(FROM)}, one.getReplyTo());
        assertArrayEquals(new Address[]{new InternetAddress("cc@fip.test")}, one.getRecipients(Message.RecipientType.CC));
        assertParts((MimeMultipart) one.getContent(), "see attached", "a.txt");
        assertParts((MimeMultipart) mails.get("two@fip.test").getContent(), "<i>see</i>", "b.txt", "c.txt");
    }

    @Test
    public void periodicallySendsOneDigestOfTheCollectedMessages() throws Exception {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        try {
            // With a period of 100 ms, both sends end up in one digest mail whose subject starts
            // with the given prefix.
            PeriodicallyMailSender sender = new PeriodicallyMailSender("[digest]",
                    new BasicMailSender(ENV, SESSION, FROM, Arrays.asList("ops@fip.test")), 100, scheduler);
            sender.send("a", "first");
            sender.send("b", "second");

            MimeMessage digest = receive(1).get("ops@fip.test");
            assertTrue(digest.getSubject(), digest.getSubject().startsWith("[digest] Aggregation from"));
            // Each line joins the subject and contents with no separator, and one line is written
            // per send in the order of the sends.
            assertEquals("Subject:aContents:first\nSubject:bContents:second",
                    ((String) digest.getContent()).replace("\r\n", "\n").trim());
        } finally {
            // shutdownNow ends the periodic task so that it does not outlive the test.
            scheduler.shutdownNow();
        }
        try {
            // A zero period is refused with IllegalArgumentException.
            new PeriodicallyMailSender("[digest]", new BasicMailSender(ENV, SESSION, FROM, Arrays.asList("ops@fip.test")), 0, scheduler);
            fail("no period");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Polls every 20 ms for up to 10 s until count messages have arrived, then maps each user with
     * mail to the last message in their inbox. GreenMail keeps one user per recipient, so the map
     * is keyed by recipient address. The size check fails if a mail is late or goes to an
     * unexpected inbox.
     */
    private Map<String, MimeMessage> receive(int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (smtp.getReceivedMessages().length < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Map<String, MimeMessage> byRecipient = new HashMap<>();
        for (GreenMailUser user : smtp.getUserManager().listUser()) {
            for (StoredMessage message : smtp.getManagers().getImapHostManager().getInbox(user).getMessages()) {
                byRecipient.put(user.getEmail(), message.getMimeMessage());
            }
        }
        assertEquals(count, byRecipient.size());
        return byRecipient;
    }

    /**
     * Builds a text part with a file name; the tests identify parts by file name only.
     */
    private static BodyPart attachment(String fileName) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setText("content of " + fileName);
        part.setFileName(fileName);
        return part;
    }

    /**
     * Part 0 must be the text, and the remaining parts must be the files in the given order.
     */
    private static void assertParts(MimeMultipart multipart, String text, String... fileNames) throws Exception {
        assertEquals(1 + fileNames.length, multipart.getCount());
        assertEquals(text, multipart.getBodyPart(0).getContent());
        for (int i = 0; i < fileNames.length; i++) {
            assertEquals(fileNames[i], multipart.getBodyPart(i + 1).getFileName());
        }
    }
}
