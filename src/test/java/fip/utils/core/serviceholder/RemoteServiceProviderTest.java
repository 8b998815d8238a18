/*
 * Drives RemoteServiceProvider with a server-id set that the test edits, and checks the events the
 * provider reports. Availability changes go to an IReconnector, found/lost servers to a server
 * listener, and strategy changes to a strategy listener. Each listener pushes a string into its
 * own queue, and next() waits for the next string, so the assertions follow the provider's
 * discovery as it happens. Other tests cover node unloading through the load-balance strategy,
 * LocalServiceProvider, the ServiceProviderFactory holder and a closed provider.
 */
package fip.utils.core.serviceholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fip.utils.core.serviceholder.impl.LocalServiceProvider;
import fip.utils.core.serviceholder.impl.RemoteServiceProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RemoteServiceProviderTest {

    /**
     * A concurrent set, because the supplier may read it on the provider's threads while a test
     * changes it. The supplier hands out a copy.
     */
    private final Set<String> servers = new ConcurrentSkipListSet<>(Arrays.asList("1", "2", "3"));
    private final BlockingQueue<String> appEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> serverEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> strategyChanges = new LinkedBlockingQueue<>();
    private RemoteServiceProvider provider;

    @Before
    public void startProvider() throws Exception {
        // The first argument caps how many servers are in use at once, which is 2, as the failover
        // test asserts. The supplier gives the current server ids each time it is called.
        provider = new RemoteServiceProvider(2, 50, new IReconnector() {
            @Override
            public void onServiceAvailable() {
                appEvents.add("available");
            }

            @Override
            public void onServiceNotAvailable() {
                appEvents.add("not available");
            }
        }, () -> new HashSet<>(servers));
        provider.addServerEventsListener(new IServerEventsListener() {
            @Override
            public void onNewServerFound(String serverId) {
                serverEvents.add("found " + serverId);
            }

            @Override
            public void onServerLost(String serverId) {
                serverEvents.add("lost " + serverId);
            }
        });
        provider.addLoadBalanceStrategyListener(() -> strategyChanges.add("strategy changed"));
        // Setup waits for the first "available" event, so every test starts with servers in use.
        assertEquals("available", next(appEvents));
    }

    @After
    public void closeProvider() {
        provider.close();
    }

    @Test
    public void failsOverToTheOtherServersAndFindsThemAgain() throws Exception {
        Set<String> used = new TreeSet<>(provider.getAvailableServerIdList());
        assertEquals("up to maximalServer2Use servers", 2, used.size());
        String spare = firstNotIn(used);

        // Emptying the set before the failures are reported stops the provider from finding
        // replacements, so each failure yields a lost event and none a found one.
        servers.clear();
        for (String serverId : used) {
            provider.reportServerFailure(serverId);
        }
        // The two lost events may arrive in either order, so they are compared as sets.
        Set<String> lost = new HashSet<>(Arrays.asList(next(serverEvents), next(serverEvents)));
        assertEquals(prefixed("lost ", used), lost);
        assertEquals("not available", next(appEvents));
        assertTrue(provider.getAvailableServerIdList().isEmpty());

        // Putting back one unused id lets the provider find it and become available again with
        // just that server.
        servers.add(spare);
        assertEquals("found " + spare, next(serverEvents));
        assertEquals("available", next(appEvents));
        // Names are the ids with the prefix FIPserver, e.g. id 3 gives FIPserver3.
        assertEquals(Collections.singletonList("FIPserver" + spare), provider.getAvailableServerNames());

        servers.clear();
        // With the set empty, a connection failure drops the last server as well.
        provider.reportConnectionFailure();
        assertEquals("lost " + spare, next(serverEvents));
        assertEquals("not available", next(appEvents));
    }

    @Test
    public void unloadsANodeOnlyFullyUnlessPartialUnloadIsEnabled() throws Exception {
        // Trimming the set to the servers in use means an unloaded node cannot be replaced by a
        // spare one.
        servers.retainAll(provider.getAvailableServerIdList());
        String node = provider.getAvailableServerIdList().get(0);
        // A rule of 99 leaves the node in place while partial unload is off. A rule of 100 removes
        // it and fires both a lost event and a strategy change.
        provider.getLoadBalanceStrategy().setUnloadNodeRule(node, 99);
        assertTrue("a partial unload is off by default", provider.isServerAvailable(node));

        provider.getLoadBalanceStrategy().setUnloadNodeRule(node, 100);
        assertEquals("lost " + node, next(serverEvents));
        assertFalse(provider.getAvailableServerIdList().contains(node));
        assertEquals("strategy changed", next(strategyChanges));

        // Switching to the random rule lifts the unload. The node comes back only after
        // rediscovery, so the test polls for it.
        provider.getLoadBalanceStrategy().setRandomRule();
        assertEquals("strategy changed", next(strategyChanges));
        awaitTrue(() -> provider.getAvailableServerIdList().contains(node));

        provider.enablePartialLoadBalance();
        assertTrue(provider.arePartialLoadBalanceEnabled());
        String other = provider.getAvailableServerIdList().get(0);
        // With partial unload on, a rule of 99 can take a node out, but not necessarily on the
        // first try. The rule is reapplied until the node leaves.
        awaitTrue(() -> {
            provider.getLoadBalanceStrategy().setUnloadNodeRule(other, 99);
            return !provider.getAvailableServerIdList().contains(other);
        });
    }

    @Test
    public void localProviderAndFactoryHoldOneProvider() {
        LocalServiceProvider local = new LocalServiceProvider("7", "FIPserver7");
        assertEquals(Collections.singletonList("7"), local.getAvailableServerIdList());
        assertEquals(Collections.singletonList("FIPserver7"), local.getAvailableServerNames());
        assertTrue(local.isServerAvailable("7"));
        assertFalse(local.isServerAvailable("8"));

        // init replaces the held provider, reset hands back the previous one, and close leaves
        // none.
        ServiceProviderFactory.init(local);
        assertSame(local, ServiceProviderFactory.getServiceProvider());
        ServiceProviderFactory.init(provider);
        assertSame(provider, ServiceProviderFactory.getServiceProvider());
        assertSame(provider, ServiceProviderFactory.reset(local));
        ServiceProviderFactory.close();
        assertNull(ServiceProviderFactory.getServiceProvider());
    }

    @Test
    public void closedProviderHasNoServers() {
        // After close the provider lists no servers, not even the ids it used before.
        provider.close();
        assertTrue(provider.getAvailableServerIdList().isEmpty());
        assertFalse(provider.isServerAvailable("1"));
    }

    private static String next(BlockingQueue<String> events) throws InterruptedException {
        // A missing event fails the test here instead of passing null on to the caller.
        String event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("an event within 10 s", event != null);
        return event;
    }

    /**
     * Returns a server id outside the two in use. With three ids and two used, one should remain.
     */
    private String firstNotIn(Set<String> used) {
        for (String server : servers) {
            if (!used.contains(server)) {
                return server;
            }
        }
        throw new AssertionError("no spare server");
    }

    private static Set<String> prefixed(String prefix, Set<String> values) {
        Set<String> result = new HashSet<>();
        for (String value : values) {
            result.add(prefix + value);
        }
        return result;
    }

    /**
     * Checks every 10 ms and fails once 10 seconds have passed.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
