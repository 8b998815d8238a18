/*
 * Callback that Parser calls once for each element it visits.
 */
package fip.utils.core.xml;

import org.w3c.dom.Node;

public interface INodeProcessor {
	void process(Node node) throws Exception;
}
