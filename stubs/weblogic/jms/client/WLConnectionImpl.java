// Stand-in for WebLogic's weblogic.jms.client.WLConnectionImpl: only the member this library calls.
// WebLogic supplies the real class at run time; this one is compiled with the code and kept out of the jar.
package weblogic.jms.client;

import javax.jms.Connection;

public abstract class WLConnectionImpl implements Connection {

    public abstract Object getJMSID();
}
