// Stand-in for WebLogic's weblogic.rmi.cluster.CallRouter: only the member this library calls.
// WebLogic supplies the real class at run time; this one is compiled with the code and kept out of the jar.
package weblogic.rmi.cluster;

import java.lang.reflect.Method;

public interface CallRouter {

    /**
     * @return the names of the servers to route the call to, or null to let WebLogic route it
     */
    String[] getServerList(Method method, Object[] params);
}
