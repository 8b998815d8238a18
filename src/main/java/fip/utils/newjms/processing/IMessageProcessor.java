/*
 * Handles one deserialized message together with its JMS timestamp.
 */
package fip.utils.newjms.processing;

public interface IMessageProcessor {

    void process(IMessage message, long jmsTimestamp);

}
