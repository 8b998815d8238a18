// Stand-in for WebLogic's weblogic.jms.common.DestinationImpl, the class of the destinations WebLogic binds in JNDI:
// each is both a javax.jms.Queue and a javax.jms.Topic, with the name of its kind set and the other null.
// The tests and the example bind these in JNDI; WebLogic supplies the real class at run time.
package weblogic.jms.common;

import java.io.Serializable;

import javax.jms.Queue;
import javax.jms.Topic;

public class DestinationImpl implements Queue, Topic, Serializable {

    private static final long serialVersionUID = 1L;

    private final String queueName;
    private final String topicName;

    private DestinationImpl(String queueName, String topicName) {
        this.queueName = queueName;
        this.topicName = topicName;
    }

    public static DestinationImpl queue(String name) {
        return new DestinationImpl(name, null);
    }

    public static DestinationImpl topic(String name) {
        return new DestinationImpl(null, name);
    }

    @Override
    public String getQueueName() {
        return queueName;
    }

    @Override
    public String getTopicName() {
        return topicName;
    }

    @Override
    public String toString() {
        return queueName != null ? "queue://" + queueName : "topic://" + topicName;
    }
}
