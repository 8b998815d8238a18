/*
 * Keeps a bounded set of server ids drawn from a ServerLookup and tells listeners and an
 * application reconnect callback when that set changes. Failures reported by callers, or found
 * when the lookup no longer lists an id, remove ids from availableServerIds under its lock and
 * queue them for ProviderServiceThread. That thread fires onServerLost for each id and then calls
 * refresh, which either tops the set up from the lookup or looks for ids the lookup has dropped. A
 * scheduled executor also calls refresh at a fixed delay. When the set goes from empty to
 * non-empty or back, AppReconnectorThread calls the application's callback on its own thread. The
 * monitor of availableServerIds also guards disabledServerIds, which the load-balance rules fill
 * and clear. close stops all of this once.
 */
package fip.utils.core.serviceholder.impl;

import com.calravik.common.concurrent.DaemonThreadFactory;
import com.calravik.common.lang.JmxSystemProperty;
import com.google.common.base.Preconditions;

import fip.utils.core.serviceholder.IReconnector;
import fip.utils.core.serviceholder.IServerEventsListener;
import fip.utils.core.serviceholder.IServiceProvider;
import fip.utils.core.serviceholder.ServerLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Service provider keeping track of the remote servers that can be used to get services.
 */
public class RemoteServiceProvider implements IServiceProvider {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServiceProvider.class);

    /**
     * Upper bound on the size of availableServerIds. The constructor rejects values below 1, and
     * addServers re-checks the bound under the lock before each add.
     */
    private final int maximalServer2Use;

    private final IReconnector appReconnectJob;

    /**
     * Guarded by its own monitor, which is also the lock for disabledServerIds and for the
     * isFinished checks in getAvailableServerIdList, isServerAvailable and close.
     */
    private final List<String> availableServerIds = new ArrayList<String>();
    /**
     * Ids that UnloadNodeStrategy has disabled. findServerIds and getAvailableServerIdList leave
     * them out. enableNode removes one id, and setRandomRule clears the whole set.
     */
    private final Collection<String> disabledServerIds = new HashSet<String>(); // to process disable node strategy
    /**
     * A copy-on-write list lets the fire methods iterate without a lock while other threads add or
     * remove listeners.
     */
    private final Collection<IServerEventsListener> serverEventListeners = new CopyOnWriteArrayList<IServerEventsListener>();

    private final ProviderServiceThread serviceThread;
    private final AppReconnectorThread reconnectorThread;

    /**
     * Called by notifyLoadBalanceListeners after a rule change, on the thread that made the
     * change.
     */
    private final Collection<LoadBalanceStrategyListener> listeners = new CopyOnWriteArrayList<LoadBalanceStrategyListener>();

    private final LoadBalanceStrategy strategy;
    private final ServerLookup serverLookup;

    private final ScheduledExecutorService refresher;
    private final String toString;
    private final Random random = new Random(System.nanoTime());
    /**
     * Volatile because refresh and findServerIds read it without the lock. close writes it under
     * the lock, once.
     */
    private volatile boolean isFinished = false;
    /**
     * Read on every disable decision. It defaults to false, and while it is false only a percent
     * of 100 or more can disable a node.
     */
    private final JmxSystemProperty<Boolean> partialLoadBalanceEnabled = JmxSystemProperty.get(
            "fip.loadBalance.partialUnload.enabled", false);
    /**
     * Each log line carries the instance hash, so the logs of several providers in one process can
     * be told apart.
     */
    private final Marker marker;

    /**
     * @param maximalServer2Use     maximal count of servers used to get service.
     *                              i.e. the count of opened in application servers sessions.
     * @param refreshPeriod         time period[msec]. Signals that we should
     *                              find another server and establish connection to it.
     * @param appReconnectJob       callback, applications should implements it.
     * @param serverLookup          used to get all available server ids
     */
    public RemoteServiceProvider(int maximalServer2Use, long refreshPeriod,
                                 IReconnector appReconnectJob,
                                 ServerLookup serverLookup) {

        marker = MarkerFactory.getMarker("RSP:" + hashCode());

        // Runs before any field is set or thread started, so bad arguments throw without leaving
        // threads behind.
        checkPreconditions(maximalServer2Use, refreshPeriod, appReconnectJob, serverLookup);

        this.serverLookup = serverLookup;
        strategy = new LoadBalanceStrategy();

        this.maximalServer2Use = maximalServer2Use;
        this.appReconnectJob = appReconnectJob;
        toString = new StringBuilder().append("RemoteServiceProvider").append(hashCode()).append('{').
                append("maximalServer2Use=").append(maximalServer2Use).append('}').toString();
        logger.info(marker, "Init: maximalServer2Use={}, refreshPeriod={}", maximalServer2Use, refreshPeriod);

        // No ids are excluded, and disabledServerIds is still empty. The list comes back shuffled
        // and at most maximalServer2Use ids are kept. For example, 5 ids with a maximum of 2 gives
        // the first 2 of the shuffled list. No onNewServerFound is fired for them, because
        // listeners can only be added after construction.
        List<String> serverIds = findServerIds(Collections.<String>emptySet());
        int neededServers = Math.min(serverIds.size(), maximalServer2Use);
        for (int i = 0; i < neededServers; i++) {
            String serverId = serverIds.get(i);
            availableServerIds.add(serverId);

            logger.info(marker, "A new available server '{}' has been found (to init services).", serverId);
        }

        // The disabled set is empty here, so this only logs and notifies load-balance listeners,
        // and none are registered yet. It does not call refresh.
        strategy.setRandomRule();

        serviceThread = new ProviderServiceThread();
        serviceThread.start();
        reconnectorThread = new AppReconnectorThread();
        // The CONNECT is queued before the thread starts, so the application gets
        // onServiceAvailable once the thread runs. With no initial servers nothing is queued, and
        // the application hears nothing until addServers finds the first server.
        if (neededServers > 0) {
            reconnectorThread.connect();
        }
        reconnectorThread.start();

        // A single daemon thread with a fixed delay, so refresh runs never overlap on this
        // executor. The first run comes one full period after construction.
        refresher = Executors.newSingleThreadScheduledExecutor(
                new DaemonThreadFactory("RemoteServiceProvider.refreshExecutor"));

        refresher.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, refreshPeriod, refreshPeriod, TimeUnit.MILLISECONDS);

    }

    /**
     * Guava throws NullPointerException for the null checks and IllegalArgumentException for the
     * range checks.
     */
    private void checkPreconditions(int maximalServer2Use,
                                    long refreshPeriod,
                                    IReconnector appReconnectJob,
                                    ServerLookup serverLookup) {

        Preconditions.checkNotNull(appReconnectJob, "Null parameter value: appReconnectJob==null.");
        Preconditions.checkArgument(maximalServer2Use > 0,
                "Value of maximalServer2Use should be greater than zero.maximalServer2Use=%s", maximalServer2Use);
        Preconditions.checkArgument(refreshPeriod > 0,
                "Value of refreshPeriod should be greater than zero.refreshPeriod=%s", refreshPeriod);
        Preconditions.checkNotNull(serverLookup, "Parameter serverLookup can not be null here");
    }

    @Override
    public void reportServerFailure(String serverId) {
        logger.debug(marker, "Received report about server '{}' fail.", serverId);

        boolean isActiveServerFailed;
        int availableServersNumber;
        synchronized (availableServerIds) {
            isActiveServerFailed = availableServerIds.remove(serverId);

            availableServersNumber = availableServerIds.size();
        }
        if (isActiveServerFailed) {
            serviceThread.processServerFail(serverId);

            // The count is taken inside the same lock as the removal, so this check sees the state
            // right after this removal even if another thread adds a server before this line.
            if (availableServersNumber == 0) {
                reconnectorThread.disconnect();

                logger.info(marker, "Service (temporary) unavailable. App reconnector was notified.");
                logger.debug(marker, "Set random rule to the LoadBalanceStrategy");
                // Clearing the disabled ids makes every id in the lookup eligible again. If any
                // were disabled, setRandomRule runs refresh on the calling thread.
                this.getLoadBalanceStrategy().setRandomRule();
            }
        } else {
            logger.debug(marker, "Report about server '{}' fail skipped - server is not in available servers list.", serverId);
        }
    }

    @Override
    public void reportConnectionFailure() {
        logger.info(marker, "Received report about connection fail.");

        List<String> disconnectedServerIds;
        synchronized (availableServerIds) {
            disconnectedServerIds = new ArrayList<String>(availableServerIds);
            availableServerIds.clear();
        }

        if (!disconnectedServerIds.isEmpty()) {
            serviceThread.processConnectionFail(disconnectedServerIds);

            reconnectorThread.disconnect();

            logger.info(marker, "Service (temporary) unavailable.App reconnector was notified. {} servers was disconnected.",
                    disconnectedServerIds.size());
        }
    }


    @Override
    public String[] getAvailableServerIds() {
        List<String> availableServerIdList = getAvailableServerIdList();
        return availableServerIdList.toArray(new String[availableServerIdList.size()]);
    }

    /**
     * Called from the refresher, from the service thread after each batch, and on the caller's
     * thread from setRandomRule and enableNode. The decision is made under the lock, and the
     * lookup work runs outside it. For example, with a maximum of 3 and 1 available,
     * connections2Create is 2 and the current id is excluded. With 3 available, removeServers
     * checks for ids the lookup has dropped.
     */
    private void refresh() {
        if (isFinished) {
            logger.debug(marker, "Remote service provider already finished.");
            // After close, this ends the service thread's loop. close interrupts that thread
            // directly only when no servers were left. Otherwise the thread drains the final
            // batch, and its own refresh reaches this line.
            serviceThread.interrupt();
            return;
        }

        Set<String> excludedServers = null;
        boolean shouldProcessRemoving = false;
        int connections2Create;
        synchronized (availableServerIds) {
            logger.debug(marker, "Refresh is in progress; current servers:{}, disabled:{}.", availableServerIds, disabledServerIds);

            connections2Create = maximalServer2Use - availableServerIds.size();
            if (connections2Create > 0) {
                // need to create some new connections:
                excludedServers = new HashSet<String>(availableServerIds);
            } else {
                shouldProcessRemoving = true;
            }
        }
        if (shouldProcessRemoving) {
            removeServers();
        } else {
            addServers(excludedServers, connections2Create);
        }

    }

    /**
     * Candidates arrive shuffled. Each one is re-checked under the lock, because the set or the
     * disabled ids may change between the lookup and the add. reportConnectionEstablished becomes
     * true only when an add grows the set from 0 to 1.
     */
    private void addServers(Collection<String> excludedServers, int connection2Create) {
        logger.debug(marker, "Required {} new connection(s); excluded servers: {}.", connection2Create, excludedServers);

        // need to create some new connections:
        boolean reportConnectionEstablished = false;
        try {
            List<String> serverIds = findServerIds(excludedServers);
            // For example, if the lookup yields 4 new ids and 2 are needed, only the first 2 are
            // tried. If one of them was meanwhile added or disabled, fewer than 2 are added, and a
            // later refresh tries again.
            int neededServers = Math.min(serverIds.size(), connection2Create);
            for (int i = 0; i < neededServers; i++) {
                String justFoundServerId = serverIds.get(i);

                boolean shouldFireAboutNewServer = false;
                synchronized (availableServerIds) {
                    if (!availableServerIds.contains(justFoundServerId)
                            && !disabledServerIds.contains(justFoundServerId)
                            && availableServerIds.size() < maximalServer2Use) {
                        logger.debug(marker, "A new available server '{}' has been found.", justFoundServerId);
                        shouldFireAboutNewServer = availableServerIds.add(justFoundServerId);

                        boolean firstAvailableServer = availableServerIds.size() == 1;
                        reportConnectionEstablished = reportConnectionEstablished || firstAvailableServer;
                    }
                }
                // The event fires after the lock is released, so listeners can call back into the
                // provider without holding it.
                if (shouldFireAboutNewServer) {
                    // fire event about establishing connection:
                    fireConnectionEstablished(justFoundServerId);
                }
            }
        } catch (RuntimeException ex) {
            logger.debug(marker, "Can't get active server Ids, active connections count is {}, but required {}.",
                    maximalServer2Use - connection2Create, maximalServer2Use, ex);
        }

        if (reportConnectionEstablished) {
            // connection established:
            logger.info(marker, "Connection reestablished. Application was notified.");

            // At most one CONNECT is sent per call, however many servers were added.
            reconnectorThread.connect();
        }
    }

    /**
     * Returns the lookup's ids minus currentServerIds and the disabled ids, shuffled. removeAll is
     * applied straight to the set returned by the lookup, so that set must be mutable. After close
     * it returns an empty list without calling the lookup.
     */
    private List<String> findServerIds(Collection<String> currentServerIds) {
        if (isFinished) {
            return Collections.emptyList();
        }

        Set<String> allServerIds = serverLookup.getAvailableServerIds();
        allServerIds.removeAll(currentServerIds);
        // The disabled ids are read under the shared lock because disabledServerIds is a plain
        // HashSet written by other threads.
        synchronized (availableServerIds) {
            allServerIds.removeAll(disabledServerIds);
        }

        List<String> result = new ArrayList<String>(allServerIds);
        Collections.shuffle(result, random);

        return result;
    }

    /**
     * Runs on the service thread for each id in a drained batch.
     */
    private void fireConnectionLoss(String serverId) {
        for (IServerEventsListener listener : serverEventListeners) {
            listener.onServerLost(serverId);
        }
    }

    /**
     * Compares the current ids with the lookup under the lock, and calls the lookup outside it.
     * Each missing id goes through reportServerFailure, the same path as an external failure
     * report, including the disconnect when the last one goes.
     */
    protected void removeServers() {
        if (serverLookup == null) {
            return;
        }
        Set<String> currentServers = serverLookup.getAvailableServerIds();
        Collection<String> lost = new HashSet<String>();
        synchronized (availableServerIds) {
            for (String availableServerId : availableServerIds) {
                if (!currentServers.contains(availableServerId)) {
                    lost.add(availableServerId);
                }
            }
        }

        if (!lost.isEmpty()) {
            logger.info(marker, "lost servers found on update:lost={}, av={}, curr={}.", lost, availableServerIds, currentServers);

            for (String serverId : lost) {
                reportServerFailure(serverId);
            }
        }
    }

    private void fireConnectionEstablished(String serverId) {
        for (IServerEventsListener listener : serverEventListeners) {
            listener.onNewServerFound(serverId);
        }
    }

    @Override
    public void addServerEventsListener(IServerEventsListener listener) {
        if (listener != null) {
            assert !serverEventListeners.contains(listener) : " double adding listener " + listener + " detected";
            serverEventListeners.add(listener);
        }
    }

    @Override
    public void removeServerEventsListener(IServerEventsListener listener) {
        serverEventListeners.remove(listener);
    }

    @Override
    public List<String> getAvailableServerIdList() {
        List<String> result;
        synchronized (availableServerIds) {
            if (isFinished) {
                result = Collections.emptyList();
            } else {
                result = new ArrayList<String>(availableServerIds);
                result.removeAll(disabledServerIds);
            }
        }
        Collections.shuffle(result, random);

        return result;
    }

    @Override
    public String toString() {
        return toString;
    }

    @Override
    public boolean isServerAvailable(String serverId) {
        boolean isServerAvailable;
        synchronized (availableServerIds) {
            isServerAvailable = !isFinished && availableServerIds.contains(serverId);
        }

        return isServerAvailable;
    }

    @Override
    public IServiceProvider.LoadBalanceStrategy getLoadBalanceStrategy() {
        return strategy;
    }

    @Override
    public List<String> getAvailableServerNames() {
        @SuppressWarnings("LocalVariableHidesMemberVariable")
        List<String> availableServerIds = getAvailableServerIdList();

        List<String> result = new ArrayList<String>(availableServerIds.size());
        for (String availableServerId : availableServerIds) {
            result.add("FIPserver" + availableServerId);
        }

        return result;
    }

    public void notifyLoadBalanceListeners() {
        for (LoadBalanceStrategyListener loadBalanceStrategyListener : listeners) {
            loadBalanceStrategyListener.onChange();
        }
    }


    @Override
    public void close() {
        List<String> availableServersLocal;

        synchronized (availableServerIds) {
            if (isFinished) {
                return;
            }
            isFinished = true;

            availableServersLocal = new ArrayList<String>(availableServerIds);
        }
        // finish children
        reconnectorThread.finish();
        // report the remaining servers as lost:
        serviceThread.processConnectionFail(availableServersLocal);
        if (availableServersLocal.isEmpty()) {
            serviceThread.interrupt();
        }
        ScheduledExecutorService locRefresher = refresher;
        if (locRefresher != null) {
            locRefresher.shutdownNow();
        }
    }

    @Override
    public void addLoadBalanceStrategyListener(LoadBalanceStrategyListener listener) {
        Preconditions.checkNotNull(listener, "Can't add null listener");

        listeners.add(listener);
    }

    @Override
    public void removeLoadBalanceStrategyListener(LoadBalanceStrategyListener listener) {
        listeners.remove(listener);
    }

    public boolean arePartialLoadBalanceEnabled() {
        return partialLoadBalanceEnabled.getValue();
    }

    public void enablePartialLoadBalance() {
        partialLoadBalanceEnabled.setValue(true);
    }

    public void disablePartialLoadBalance() {
        partialLoadBalanceEnabled.setValue(false);
    }

    /**
     * Single consumer of failed ids. It turns each batch into onServerLost events followed by one
     * refresh, off the threads that report failures.
     */
    private class ProviderServiceThread extends Thread {
        /**
         * Unbounded, so processServerFail and processConnectionFail never block the reporting
         * thread.
         */
        private final BlockingQueue<String> failedServers = new LinkedBlockingQueue<String>();

        private ProviderServiceThread() {
            setName("ProviderServiceThread, RSP@" + RemoteServiceProvider.this.hashCode());
            setDaemon(true);
        }

        public void processServerFail(String failedServerId) {
            failedServers.add(failedServerId);
        }

        public void processConnectionFail(Collection<String> failedServerIds) {
            failedServers.addAll(failedServerIds);
        }

        @Override
        public final void run() {
            while (!isInterrupted()) {
                try {

                    String firstFailedServerId;
                    try {
                        // Blocks until a failure arrives. An interrupt while waiting ends the
                        // thread.
                        firstFailedServerId = failedServers.take();
                    } catch (InterruptedException e) {
                        logger.info(marker, "Interrupted.");
                        break;
                    }
                    // The first id plus everything already queued go into a HashSet, so a batch
                    // fires each id once. For example, a queue of a, b, a gives one onServerLost
                    // for a, one for b, and then a single refresh.
                    Collection<String> failedServerIds = new HashSet<String>();
                    failedServerIds.add(firstFailedServerId);
                    if (!failedServers.isEmpty()) {
                        failedServers.drainTo(failedServerIds);
                    }
                    for (String failedServerId : failedServerIds) {
                        // dispatch removal
                        fireConnectionLoss(failedServerId);

                        logger.debug(marker, "Server '{}' is removed from available servers list.", failedServerId);
                    }
                    // A single refresh per batch lets the provider look for replacement servers.
                    refresh();

                } catch (RuntimeException e) {
                    // catch all to prevent process interrupting:
                    logger.info(marker, "Unexpected error caught.", e);
                }
            }
        }
    }

    /**
     * Delivers CONNECT and DISCONNECT requests to appReconnectJob one at a time, merging requests
     * that arrive faster than the callback runs.
     */
    private class AppReconnectorThread extends Thread {
        private static final char CONNECT = 'C';
        private static final char DISCONNECT = 'D';
        /**
         * Holds at most two pending requests. pointer is the index of the last pending one, or -1
         * when none is pending. Both are guarded by the monitor of queue.
         */
        private final char[] queue = new char[2];
        /**
         * This flag belongs to the thread and is separate from the provider's own isFinished.
         */
        private volatile boolean isFinished = false;
        private int pointer = -1;

        AppReconnectorThread() {
            setDaemon(true);
            setName("AppReconnectorThread");
        }

        void connect() {
            addRequest(CONNECT);
        }

        void disconnect() {
            addRequest(DISCONNECT);
        }

        /**
         * The two slots merge requests. With nothing pending, C gives [C]. With [C] pending,
         * another C changes nothing, and D gives [C, D]. With [C, D] pending, C drops the D and
         * leaves only C, while another D just keeps [C, D]. Slots past pointer keep stale chars,
         * so the logged state strings can show them.
         */
        private void addRequest(char request) {
            String previousState;
            String currentState;
            synchronized (queue) {
                previousState = new String(queue);

                if (pointer < 0) {
                    pointer = 0;
                    queue[pointer] = request;
                } else if (pointer == 0 && queue[pointer] == request) {
                    // same request already queued
                } else if (pointer == 0 && queue[pointer] != request) {
                    pointer = 1;
                    queue[pointer] = request;
                } else if (queue[0] == request) {
                    pointer = 0;
                } else {
                    queue[1] = request;
                    pointer = 1;
                }

                currentState = new String(queue);

                // Wakes the run loop if it is waiting on the queue.
                queue.notify();
            }
            logger.info(marker, "Processed reconnect request, previous request queue state: [{}], request: {}, current state: [{}]",
                    new Object[]{previousState, request, currentState});

        }

        /**
         * The flag is set under the lock and notify is called, so a waiting run loop exits at once
         * rather than after its timeout.
         */
        void finish() {
            synchronized (queue) {
                isFinished = true;
                queue.notify();
            }
        }


        @Override
        public void run() {
            while (!isFinished && appReconnectJob != null) {
                try {
                    char request;
                    synchronized (queue) {
                        // wait for state change
                        while (pointer < 0 && !isFinished) {
                            try {
                                // Each wait lasts at most the system-property timeout, 1000 ms by
                                // default. The loop then re-checks, so a missed notify costs at
                                // most one timeout.
                                queue.wait(Long.getLong("fip.remoteServiceProvider.reconnect.timeout", 1000L));
                            } catch (InterruptedException e) {
                                // ignored; the loop re-checks the state
                            }
                        }

                        // Pops the head and shifts the second slot forward.
                        request = queue[0];
                        queue[0] = queue[1];
                        pointer--;
                    }

                    // The callback runs outside the lock, so addRequest callers never wait on
                    // application code. After finish the popped request is skipped.
                    if (!isFinished) {
                        try {
                            if (request == CONNECT) {
                                appReconnectJob.onServiceAvailable();
                            } else {
                                appReconnectJob.onServiceNotAvailable();
                            }
                        } catch (RuntimeException ex) {
                            logger.debug(marker, "An exception occurred while connect/disconnect application.", ex);
                        }
                    }
                } catch (RuntimeException e) {
                    // catch all to prevent process interrupting:
                    logger.info(marker, "Unexpected error caught.", e);
                }
            }
            logger.info(marker, "App reconnector process is finished.");
        }


    }

    /**
     * LoadBalance strategy providing ability to specify 'load-balance' rules.
     */
    public final class LoadBalanceStrategy
            implements IServiceProvider.LoadBalanceStrategy {
        @Override
        public void setUnloadNodeRule(final String nodeID, final int percent) {
            UnloadNodeStrategy newStrategy = new UnloadNodeStrategy(nodeID, percent);
            if (newStrategy.apply()) {
                notifyLoadBalanceListeners();
            }
        }

        @Override
        public void setRandomRule() {
            logger.info(marker, "Attempt to apply Random strategy..");

            boolean notEmpty;
            synchronized (availableServerIds) {
                notEmpty = !disabledServerIds.isEmpty();
                if (notEmpty) {
                    disabledServerIds.clear();
                    logger.info(marker, "Disabled server cache is cleared.");
                }
            }

            if (notEmpty) {
                refresh();
            }

            logger.info(marker, "Random strategy is enabled.");
            notifyLoadBalanceListeners();
        }


    }

    /**
     * Used once per rule: the object is built, apply runs once, and it is discarded. equals and
     * hashCode compare nodeID and percent.
     */
    private final class UnloadNodeStrategy {
        private static final int LOW_LIMIT = 0;

        private final String nodeID;

        private final int percent;
        private final Random rnd = new Random(System.nanoTime());

        UnloadNodeStrategy(final String serverId, final int percent) {
            this.nodeID = serverId;

            this.percent = percent;
        }

        private boolean disableNode(String nodeID, int percent) {
            boolean disabled = false;
            synchronized (availableServerIds) {
                if (availableServerIds.contains(nodeID) && !disabledServerIds.contains(nodeID)) {
                    // The draw is in [0, 99] and the node is disabled when it is below percent. So
                    // a percent of 30 disables about 30% of the time, and 100 or more always does.
                    // Only a node that is currently available and not yet disabled is considered.
                    int random = rnd.nextInt(100);
                    if (random < percent) {
                        // While partial load balance is off, a percent below 100 never disables.
                        // For example, 50 only logs.
                        if (!partialLoadBalanceEnabled.getValue() && percent < 100) {
                            logger.debug(marker,
                                    "do not disable nodeId={}, percent={}, partialLoadBalanceEnabled={}",
                                    nodeID, percent, partialLoadBalanceEnabled);
                        } else {
                            logger.info(marker, "disable {} {} <= {}", nodeID, random, percent);
                            disabled = disabledServerIds.add(nodeID);
                        }
                    } else {
                        logger.info(marker, "do not disable {} as {} > {}", nodeID, random, percent);
                    }
                } else {
                    logger.info(marker, "no need to disable node={} .", nodeID);
                }
                logger.debug(marker, "availableIds={}, disabledIds={}", availableServerIds,  disabledServerIds);
            }
            if (disabled) {
                // Removes the node from the available set and queues its loss event. If it was the
                // last available server, the random-rule reset in reportServerFailure clears the
                // disabled set again, so the node becomes eligible on the next refresh.
                reportServerFailure(nodeID);
            }
            return disabled;
        }

        private boolean enableNode(String nodeID) {
            boolean enabled;
            synchronized (availableServerIds) {
                enabled = disabledServerIds.remove(nodeID);
            }
            if (enabled) {
                logger.warn("enable {} ", nodeID);
                // refresh lets the re-enabled node be picked if the set has room.
                refresh();
            } else {
                logger.warn("no need to enable {}", nodeID);
            }
            return enabled;
        }

        boolean apply() {
            logger.warn("Attempt apply Unload node strategy.. {} {}", nodeID, percent);
            boolean result;
            // LOW_LIMIT is 0, so any percent of 0 or below takes the enable path.
            if (percent <= LOW_LIMIT) {
                result = enableNode(nodeID);
            } else {
                result = disableNode(nodeID, percent);
            }
            logger.warn("Unload node strategy is applied, changed={}", result);
            return result;
        }

        @Override
        public String toString() {
            return "Unload from " + nodeID + ' ' + percent;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UnloadNodeStrategy that = (UnloadNodeStrategy) o;

            if (percent != that.percent) return false;
            //noinspection RedundantIfStatement
            if (nodeID != null ? !nodeID.equals(that.nodeID) : that.nodeID != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = nodeID != null ? nodeID.hashCode() : 0;
            result = 31 * result + percent;
            return result;
        }
    }

}
