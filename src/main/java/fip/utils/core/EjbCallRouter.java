/*
 * Chooses target servers for a WebLogic clustered RMI call. getServerList checks three things in
 * order. First, a JVM flag can force default routing. Second, a server name may be pinned to the
 * current thread. Third, the IServiceProvider registered for the class loader of the method's
 * declaring class is used, with a separate default provider for a null loader. A null result
 * leaves routing to the default algorithm. All registrations are static, so every instance,
 * including a deserialized one, routes the same way.
 */
package fip.utils.core;

import fip.utils.core.serviceholder.IServiceProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weblogic.rmi.cluster.CallRouter;

/**
 * Stateful CallRouter which routes RMI calls based on plugged EJBs container classloader instances
 * JVM arguments:
 *  -Dejbrouting.useDefaultRouter:
 *          true - force use default routing algorithm;
 *          false - use custom if possible
 *  -Dejbrouting.debug:
 *          true - print calls router params;
 */
public class EjbCallRouter implements CallRouter, Serializable {
    private static final long serialVersionUID = 6420598619931630847L;

    private static final Logger logger = LoggerFactory.getLogger("EjbCallRouter");

    /**
     * Both flags are read once when the class loads. Changing the system properties later has no
     * effect.
     */
    private static final boolean useDefaultRouter = Boolean.getBoolean("ejbrouting.useDefaultRouter");
    private static final boolean useDebugOutput = Boolean.getBoolean("ejbrouting.debug");

    /**
     * Per-thread override. A thread reused from a pool keeps its value until
     * clearCustomServerMapping runs on that thread.
     */
    private static final ThreadLocal<String> serverForThread = new ThreadLocal<String>();
    /**
     * ConcurrentHashMap rejects null keys and values. That is why a null loader goes to
     * defaultServiceProvider, and why registering a null provider for a non-null loader throws
     * NullPointerException.
     */
    private static final Map<ClassLoader, IServiceProvider> classLoader2CallRouter = new ConcurrentHashMap<ClassLoader, IServiceProvider>();

    private static volatile IServiceProvider defaultServiceProvider;

    /**
     * A later call for the same loader replaces the earlier provider.
     */
    public static void overrideCallRouter(ClassLoader classLoader, IServiceProvider serviceProvider) {
        if (classLoader == null) {
            EjbCallRouter.logger.debug("overrideCallRouter: defaultServiceProvider={}", serviceProvider);
            defaultServiceProvider = serviceProvider;
        } else {
            EjbCallRouter.logger.debug("overrideCallRouter: classLoader={}, serviceProvider={}", classLoader, serviceProvider);
            classLoader2CallRouter.put(classLoader, serviceProvider);
        }
    }

    public static void setCustomServer(String serverName) {
        debug("setCustomServer: serverName={}", serverName);
        serverForThread.set(serverName);
    }

    public static void clearCustomServerMapping() {
        debug("clearCustomServerMapping");
        // Leaving null makes getServerList fall through to the provider lookup.
        serverForThread.set(null);
    }

    /**
     * Only default fields are read. All routing state is static and is not part of the serialized
     * form.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public String[] getServerList(Method method, Object[] objects) {
        if (useDefaultRouter) {
            debug(method, "Call was routed by default algorithm. Custom routing is disabled.");
            return null;
        }
        // A pinned server wins over any registered provider, and no availability check is made.
        String customServerName = serverForThread.get();
        if (customServerName != null) {
            debug("Use custom server: {}", customServerName);
            return new String[]{customServerName};
        }
        IServiceProvider serviceProvider;
        // A class loaded by the bootstrap loader returns null here.
        ClassLoader classLoader = method.getDeclaringClass().getClassLoader();
        if (classLoader != null) {
            serviceProvider = classLoader2CallRouter.get(classLoader);
            debug("getServerList: use serviceProvider={} for classLoader={}", serviceProvider, classLoader);
        } else {
            serviceProvider = defaultServiceProvider;
            debug("getServerList: use defaultServiceProvider={} for null classLoader", serviceProvider);
        }
        // A non-null loader with no registered provider gives null, meaning default routing. It
        // does not fall back to defaultServiceProvider.
        return serviceProvider != null ? getServers(method, serviceProvider) : null;
    }

    private String[] getServers(Method method, IServiceProvider serviceProvider) {
        List<String> availableServerList = getAvailableServerList(serviceProvider);
        // An empty list, which includes a failed lookup, gives null rather than an empty array, so
        // default routing applies.
        if (availableServerList.isEmpty()) {
            debug(method, " null, serviceProvider={}", serviceProvider);
            return null;
        } else {
            debug(method, " serverList = {}, serviceProvider={}", availableServerList, serviceProvider);
            return availableServerList.toArray(new String[availableServerList.size()]);
        }
    }

    private List<String> getAvailableServerList(IServiceProvider serviceProvider) {

        List<String> result = Collections.emptyList();
        try {
            if (serviceProvider != null) {
                result = serviceProvider.getAvailableServerNames();
            }
        } catch (Exception ex) {
            // SLF4J treats a trailing Throwable as the exception to log. Even so, the failure is
            // recorded only when debug output is on.
            debug("Can't getAvailableServerList", ex);
        }

        return result;
    }

    private static void debug(Method method, String s, Object... args) {
        if (useDebugOutput) {
            if (method != null) {
                // Logged at info level, so output depends on the ejbrouting.debug flag rather than
                // on the logger's configured level.
                logger.info(method.getName() + "; " + s, args);
            } else {
                logger.info("null method; " + s, args);
            }
        }
    }

    private static void debug(String s, Object... args) {
        if (useDebugOutput) {
            logger.info(s, args);
        }
    }
}
