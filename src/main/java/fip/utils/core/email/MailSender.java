/*
 * Sends mail through a JavaMail Session looked up over JNDI, either at once on the caller's thread
 * through sendImmediately or in batches. The send overloads only record a subject and body in a
 * static map keyed by every delivery setting. A daemon thread started when the class loads drains
 * that map on a fixed period and sends one message per distinct settings group, merging several
 * recorded mails into one summary. A read-write lock lets many callers add to the map together
 * while the drain takes each group out exclusively. Failures in batched sending are logged, not
 * reported to callers.
 */
package fip.utils.core.email;

import com.calravik.common.concurrent.DaemonThreadFactory;
import com.google.common.base.Preconditions;

import fip.utils.core.jndi.EJBServiceLocator;
import fip.utils.core.jndi.JNDIEnvironmentProps;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MailSender {

    /**
     * Drain period in seconds, read once at class load from the system property
     * fip.MailSender.aggregatePeriod, and 60 when that property is unset.
     */
    private static final int AGGREGATE_PERIOD_SEC = Integer.getInteger("fip.MailSender.aggregatePeriod", 60);
    private static final Logger logger = LoggerFactory.getLogger(MailSender.class);
    /**
     * Maps each distinct MailSettings to the mails recorded for it since the last drain; the lists
     * are synchronized because several callers may append to the same list at once under the
     * shared read lock.
     */
    private static final ConcurrentMap<MailSettings, List<MailValue>> accumulator = new ConcurrentHashMap<>();
    // readLock - при обычной обработке (пишем в map)
    // writeLock - при формировании mail сообщения
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();

    static {
        // Runs on a single daemon thread, so it never keeps the JVM alive; the first drain starts
        // immediately and later ones follow every AGGREGATE_PERIOD_SEC seconds.
        Executors
                .newSingleThreadScheduledExecutor(new DaemonThreadFactory("fip.MailSender"))
                .scheduleAtFixedRate(() -> {
                    for (Map.Entry<MailSettings, List<MailValue>> entry : accumulator.entrySet()) {
                        try {
                            MailSettings settings = entry.getKey();
                            List<MailValue> mailValues;
                            // Taking the write lock waits until no send call is between creating
                            // or fetching this group's list and appending to it, so no mail is
                            // added to a list after it leaves the map; a later send starts a new
                            // list.
                            lock.writeLock().lock();
                            try {
                                mailValues = accumulator.remove(settings);
                            } finally {
                                lock.writeLock().unlock();
                            }

                            String subj;
                            String body;
                            // A single mail goes out unchanged; for three mails the subject
                            // becomes "3 mails accumulated. First subj: " plus the first subject,
                            // and the body lists each subject and body in the order recorded.
                            if (mailValues.size() == 1) {
                                subj = mailValues.get(0).subject;
                                body = mailValues.get(0).body;
                            } else {
                                subj = mailValues.size() + " mails accumulated. First subj: " + mailValues.get(0).subject;
                                StringBuilder bodyBuilder = new StringBuilder().append(mailValues.size()).append(" mails accumulated:\n\n");
                                for (MailValue value : mailValues) {
                                    bodyBuilder.append("Subj: ").append(value.subject).append("\n");
                                    bodyBuilder.append("Body: ").append(value.body).append("\n\n");
                                }
                                body = bodyBuilder.toString();
                            }

                            // The session is looked up again on every drain for every group, using
                            // the stored environment and JNDI name.
                            Session session = (Session) EJBServiceLocator.getInstance().lookup(settings.envProps, settings.mailSessionJNDIName);
                            session.setDebug(false);

                            MimeMessage msg = new MimeMessage(session);
                            msg.setFrom(new InternetAddress(settings.from));
                            // The to string goes to setRecipients(type, String), which parses it
                            // as an address list; cc, bcc and replyTo below are each parsed as a
                            // single address and skipped when blank.
                            msg.setRecipients(Message.RecipientType.TO, settings.to);

                            if (settings.cc != null && !settings.cc.trim().isEmpty()) {
                                // Устанавливаем адрес получателя копии
                                msg.setRecipient(Message.RecipientType.CC,
                                        new InternetAddress(settings.cc));
                            }

                            if (settings.bcc != null && !settings.bcc.trim().isEmpty()) {
                                // Устанавливаем адрес получателя скрытой копии
                                msg.setRecipient(Message.RecipientType.BCC,
                                        new InternetAddress(settings.bcc));
                            }

                            if (settings.replyTo != null && !settings.replyTo.trim().isEmpty()) {
                                InternetAddress[] replyTo = new InternetAddress[1];
                                replyTo[0] = new InternetAddress(settings.replyTo);
                                msg.setReplyTo(replyTo);
                            }

                            // Q-encoding with UTF-8 keeps non-ASCII subjects valid in the header.
                            msg.setSubject(MimeUtility.encodeText(subj, "utf-8", "Q"));
                            msg.setHeader("Mime-Version", "1.0");
                            msg.setSentDate(new java.util.Date());

                            if (settings.isHtml) {
                                msg.setContent(body, "text/html; charset=utf-8");
                            } else {
                                msg.setText(body, "utf-8");
                            }
                            msg.saveChanges();

                            Transport.send(msg);
                        } catch (Exception e) {
                            logger.error(e.getLocalizedMessage(), e);
                        }
                    }
                }, 0, AGGREGATE_PERIOD_SEC, TimeUnit.SECONDS);
    }


    private MailSender() {
    }

    public static void send(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String to, String from, @Nullable String replyTo, @Nullable String subject, @Nullable String content) {
        // Delegates as plain text with no cc or bcc.
        send(envProps, mailSessionJNDIName, to, from, replyTo, null, null, subject, content);
    }

    public static void send(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String to, String from, @Nullable String subject, @Nullable String content) {
        // Delegates with no reply-to, cc or bcc.
        send(envProps, mailSessionJNDIName, to, from, null, null, null, subject, content);
    }

    public static void send(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String to, String from, @Nullable String replyTo, @Nullable String cc, @Nullable String bcc, @Nullable String subject, @Nullable String content) {
        // Plain-text form of the full send.
        send(envProps, mailSessionJNDIName, to, from, replyTo, cc, bcc, subject, content, false);
    }

    /**
     * In this signature cc comes before from; bcc is always null here and the mail is sent as
     * HTML.
     */
    public static void sendHTMLMail(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String to, @Nullable String cc, String from, @Nullable String replyTo, @Nullable String subject, @Nullable String htmlTextContent) {
        send(envProps, mailSessionJNDIName, to, from, replyTo, cc, null, subject, htmlTextContent, true);
    }

    /**
     * Wraps a single attachment into a list, and a null part means no attachment; unlike send,
     * from comes before to in the parameters.
     */
    public static void sendImmediately(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String from, String to, @Nullable String cc, @Nullable String theSubject, @Nullable String theMessage, @Nullable BodyPart aObjPart, boolean isHtml) throws MessagingException, NamingException, UnsupportedEncodingException {
        sendImmediately(envProps, mailSessionJNDIName, from, to, cc, theSubject, theMessage, aObjPart == null ? null : Collections.singletonList(aObjPart), isHtml);
    }

    /**
     * Builds and sends one message synchronously on the calling thread, bypassing the accumulator,
     * and lookup and transport errors propagate to the caller. The body is the first MIME part,
     * followed by each attachment in list order.
     */
    public static void sendImmediately(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String from, String to, @Nullable String cc, @Nullable String theSubject, @Nullable String theMessage, @Nullable List<BodyPart> attachments, boolean isHtml) throws MessagingException, NamingException, UnsupportedEncodingException {
        Preconditions.checkNotNull(envProps, "envProps is null");
        Preconditions.checkNotNull(mailSessionJNDIName, "mailSessionJNDIName is null");
        Preconditions.checkNotNull(to, "to is null");
        Preconditions.checkNotNull(from, "from is null");

        // A null subject or body is logged and replaced by an empty string rather than rejected.
        String subject = warnIfNull(theSubject, () -> String.format("Subject might be wrong here: sendImmediately(from=%s to=%s msg=%s)", from, to, theMessage));
        String message = warnIfNull(theMessage, () -> String.format("The message might be wrong here: sendImmediately(from=%s to=%s subj=%s)", from, to, theSubject));

        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(message, isHtml ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);

        if (attachments != null && !attachments.isEmpty()) {
            for (BodyPart attachment : attachments) {
                multipart.addBodyPart(attachment);
            }
        }

        Session session = (Session) EJBServiceLocator.getInstance().lookup(envProps, mailSessionJNDIName);
        MimeMessage msg = new MimeMessage(session);

        msg.setSubject(MimeUtility.encodeText(subject, "utf-8", "Q"));
        msg.setHeader("Mime-Version", "1.0");
        msg.setSentDate(new java.util.Date());

        msg.setContent(multipart);

        InternetAddress fromAddr;
        fromAddr = new InternetAddress(from);
        msg.setFrom(fromAddr);

        Address[] replyToArr;
        replyToArr = new Address[1];
        // Reply-To is always the sender address on this path, since there is no reply-to
        // parameter.
        replyToArr[0] = new InternetAddress(from);
        msg.setReplyTo(replyToArr);

        // cc is added only when non-null and is parsed as a single address.
        if (cc != null) {
            msg.setRecipient(Message.RecipientType.CC, new InternetAddress(cc));
        }

        msg.setRecipients(Message.RecipientType.TO, new Address[]{new InternetAddress(to)});
        msg.saveChanges();
        Transport.send(msg);
    }

    /**
     * The supplier runs only when the value is null, so the warning text is built only when it is
     * logged.
     */
    private static String warnIfNull(@Nullable String stringToCheck, Supplier<String> warnMessage) {
        if (stringToCheck == null) {
            logger.warn(warnMessage.get());
            return "";
        }
        return stringToCheck;
    }

    /**
     * Throws NullPointerException for a null envProps, session name, to or from, then records the
     * mail for the next drain and returns at once; nothing is sent on this thread.
     */
    public static void send(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String to, String from, @Nullable String replyTo, @Nullable String cc, @Nullable String bcc, @Nullable String theSubject, @Nullable String theContent, boolean htmlMode) {
        Preconditions.checkNotNull(envProps, "envProps is null");
        Preconditions.checkNotNull(mailSessionJNDIName, "mailSessionJNDIName is null");
        Preconditions.checkNotNull(to, "to is null");
        Preconditions.checkNotNull(from, "from is null");

        String subject = warnIfNull(theSubject, () -> String.format("Subject might be wrong here: send(from=%s to=%s msg=%s)", from, to, theContent));
        String content = warnIfNull(theContent, () -> String.format("The message might be wrong here: send(from=%s to=%s subj=%s)", from, to, theSubject));

        // All delivery fields make up the grouping key, so mails that differ only in subject or
        // body are merged, while any difference in addressing, session or HTML mode keeps them
        // apart.
        MailSettings mailSettings = new MailSettings(envProps, mailSessionJNDIName, to, from, replyTo, cc, bcc, htmlMode);

        // account that data
        {
            lock.readLock().lock();
            try {
                // putIfAbsent settles a race between two callers creating the same group, and get
                // then returns whichever list won; the read lock keeps the drain from removing the
                // group between these steps.
                if (!accumulator.containsKey(mailSettings)) {
                    accumulator.putIfAbsent(mailSettings, Collections.synchronizedList(new LinkedList<>()));
                }
                accumulator.get(mailSettings).add(new MailValue(subject, content));
            } finally {
                lock.readLock().unlock();
            }
        }
    }


    /**
     * Grouping key whose equals and hashCode cover all eight fields, with Objects.equals handling
     * the nullable ones.
     */
    private static class MailSettings {

        private final JNDIEnvironmentProps envProps;
        private final String mailSessionJNDIName;
        private final String to;
        private final String from;
        private final String replyTo;
        private final String cc;
        private final String bcc;
        private final boolean isHtml;

        private MailSettings(JNDIEnvironmentProps envProps, String mailSessionJNDIName, String to, String from, @Nullable String replyTo, @Nullable String cc, @Nullable String bcc, boolean isHtml) {
            this.envProps = envProps;
            this.mailSessionJNDIName = mailSessionJNDIName;
            this.to = to;
            this.from = from;
            this.replyTo = replyTo;
            this.cc = cc;
            this.bcc = bcc;
            this.isHtml = isHtml;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MailSettings that = (MailSettings) o;

            if (isHtml != that.isHtml) {
                return false;
            }
            if (!Objects.equals(envProps, that.envProps)) {
                return false;
            }
            if (!Objects.equals(mailSessionJNDIName, that.mailSessionJNDIName)) {
                return false;
            }
            if (!Objects.equals(to, that.to)) {
                return false;
            }
            if (!Objects.equals(from, that.from)) {
                return false;
            }
            if (!Objects.equals(replyTo, that.replyTo)) {
                return false;
            }
            if (!Objects.equals(cc, that.cc)) {
                return false;
            }
            if (!Objects.equals(bcc, that.bcc)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(envProps, mailSessionJNDIName, to, from, replyTo, cc, bcc, isHtml);
        }
    }

    /**
     * Subject and body of one recorded mail; send replaces null with empty strings before building
     * it.
     */
    private static class MailValue {

        private final String subject;
        private final String body;

        private MailValue(String subject, String body) {
            this.subject = subject;
            this.body = body;
        }

    }
}
