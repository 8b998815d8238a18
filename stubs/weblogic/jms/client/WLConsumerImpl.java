// Stand-in for WebLogic's weblogic.jms.client.WLConsumerImpl: only the members this library calls.
// WebLogic supplies the real class at run time; this one is compiled with the code and kept out of the jar.
package weblogic.jms.client;

import javax.jms.Destination;
import javax.jms.MessageConsumer;

public abstract class WLConsumerImpl implements MessageConsumer {

    public abstract Object getJMSID();

    public abstract Destination getDestination();
}
