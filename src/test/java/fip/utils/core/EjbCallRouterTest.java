/*
 * Checks how EjbCallRouter picks servers for a method. A custom server, once set, wins. Otherwise
 * it uses the provider registered for the class loader of the method's declaring class, and for a
 * null loader the provider registered under null. The @After method resets both static registries
 * so that routes do not leak between tests.
 */
package fip.utils.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import fip.utils.core.serviceholder.impl.LocalServiceProvider;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

public class EjbCallRouterTest {

    private final EjbCallRouter router = new EjbCallRouter();

    @After
    public void forgetRoutes() {
        EjbCallRouter.clearCustomServerMapping();
        EjbCallRouter.overrideCallRouter(null, null);
    }

    @Test
    public void routesToTheThreadsServerElseToTheProviderOfTheClassLoader() throws Exception {
        Method ownMethod = EjbCallRouterTest.class.getMethod("forgetRoutes");
        // Object is loaded by the bootstrap loader, which reads as a null class loader, so it gets
        // the provider registered under null.
        Method bootMethod = Object.class.getMethod("hashCode");
        assertNull("no provider", router.getServerList(ownMethod, null));

        EjbCallRouter.overrideCallRouter(getClass().getClassLoader(), new LocalServiceProvider("1", "FIPserver1"));
        EjbCallRouter.overrideCallRouter(null, new LocalServiceProvider("2", "FIPserver2"));
        assertArrayEquals(new String[]{"FIPserver1"}, router.getServerList(ownMethod, null));
        assertArrayEquals("the default provider for the boot class loader", new String[]{"FIPserver2"},
                router.getServerList(bootMethod, null));

        EjbCallRouter.setCustomServer("FIPserver9");
        assertArrayEquals(new String[]{"FIPserver9"}, router.getServerList(ownMethod, null));
    }
}
