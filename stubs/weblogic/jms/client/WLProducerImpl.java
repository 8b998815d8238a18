// Stand-in for WebLogic's weblogic.jms.client.WLProducerImpl; getDestination() comes from MessageProducer.
// WebLogic supplies the real class at run time; this one is compiled with the code and kept out of the jar.
package weblogic.jms.client;

import javax.jms.MessageProducer;

public abstract class WLProducerImpl implements MessageProducer {
}
