// Stand-in for WebLogic's weblogic.jms.client.WLSessionImpl: only the members this library calls.
// WebLogic supplies the real class at run time; this one is compiled with the code and kept out of the jar.
package weblogic.jms.client;

import javax.jms.Session;

public abstract class WLSessionImpl implements Session {

    public abstract Object getJMSID();

    public abstract String getWLSServerName();
}
