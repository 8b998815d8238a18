/*
 * Holds a fixed sender address and recipient list and passes each subject and body to MailSender
 * once per recipient, using the sender address as both From and Reply-To, so delivery follows
 * MailSender's batched sending rather than the caller's thread.
 */
package fip.utils.core.email;

import fip.utils.core.jndi.JNDIEnvironmentProps;

import java.util.Collection;

public class BasicMailSender {

    private final JNDIEnvironmentProps environmentProps;
    private final String mailSessionJNDIname;
    private final String fromAddress;
    private final Collection<String> toAddresses;

    public BasicMailSender(JNDIEnvironmentProps environmentProps, String mailSessionJNDIname, String fromAddress, Collection<String> toAddresses) {
        this.environmentProps = environmentProps;
        this.mailSessionJNDIname = mailSessionJNDIname;
        this.fromAddress = fromAddress;
        this.toAddresses = toAddresses;
    }

    public void send(String subject, String body) {
        for (String toAddress : toAddresses) {
            MailSender.send(environmentProps, mailSessionJNDIname, toAddress, fromAddress, fromAddress, subject, body);
        }
    }

    @Override
    public String toString() {
        // Recipients are left out of the string form.
        return "environmentProps=[" + environmentProps + "], mailSessionJNDIname=" + mailSessionJNDIname + ", fromAddress=" + fromAddress;
    }
}
