/*
 * Serializable message body whose name is used to look up the processor that handles it.
 */
package fip.utils.newjms.processing;

import java.io.Serializable;

@FunctionalInterface
public interface IMessage extends Serializable {

    String MESSAGE_NAME_PROP = "MESSAGE_NAME";

    String getMessageName();

}
