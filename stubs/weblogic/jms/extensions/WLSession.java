// Stand-in for WebLogic's weblogic.jms.extensions.WLSession: only the member this library calls.
// WebLogic supplies the real class at run time; this one is compiled with the code and kept out of the jar.
package weblogic.jms.extensions;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;

public interface WLSession extends Session {

    void setExceptionListener(ExceptionListener exceptionListener) throws JMSException;
}
