/*
 * Reports one fixed server, given at construction, as the only available one, with its ID and name
 * returned as one-entry results. Failure reports, listener registration, load-balance rules and
 * close all do nothing.
 */
package fip.utils.core.serviceholder.impl;

import fip.utils.core.serviceholder.IServerEventsListener;
import fip.utils.core.serviceholder.IServiceProvider;

import java.util.Collections;
import java.util.List;

/**
 * 本地服务提供者实现。
 */
public class LocalServiceProvider implements IServiceProvider {
    /**
     * Sole entry of both ID lookups, and the only ID isServerAvailable accepts.
     */
    private final String localServerId;
    private final String localServerName;

    /**
     * 创建一个本地服务提供者。
     *
     * @param localServerId 本地服务器ID
     * @param localServerName 本地服务器名称
     */
    public LocalServiceProvider(String localServerId, String localServerName) {
        this.localServerId = localServerId;
        this.localServerName = localServerName;
    }

    @Override
    public void reportServerFailure(String serverId) {
        // 本地服务不需要报告故障。
    }

    @Override
    public void reportConnectionFailure() {
        // 本地服务不需要报告连接失败。
    }

    @Override
    public String[] getAvailableServerIds() {
        // A new one-element array on each call, so a caller changing it affects no later result.
        return new String[]{localServerId};
    }

    @Override
    public List<String> getAvailableServerNames() {
        // The singleton list is immutable; adding or removing entries throws
        // UnsupportedOperationException.
        return Collections.singletonList(localServerName);
    }

    @Override
    public List<String> getAvailableServerIdList() {
        return Collections.singletonList(localServerId);
    }

    @Override
    public LoadBalanceStrategy getLoadBalanceStrategy() {
        // A fresh no-op strategy on each call, so rules set through it are dropped and never
        // change any result.
        return new LoadBalanceStrategy() {
            @Override
            public void setUnloadNodeRule(String nodeID, int percent) {
                // do nothing
            }

            @Override
            public void setRandomRule() {
                // do nothing
            }
        };
    }

    @Override
    public void addLoadBalanceStrategyListener(LoadBalanceStrategyListener loadBalanceStrategyListener) {
        // do nothing
    }

    @Override
    public void removeLoadBalanceStrategyListener(LoadBalanceStrategyListener loadBalanceStrategyListener) {
        // do nothing
    }

    @Override
    public boolean isServerAvailable(String serverId) {
        // Exact match only: a null serverId gives false, while a null localServerId would throw
        // NullPointerException.
        return localServerId.equals(serverId);
    }

    @Override
    public void addServerEventsListener(IServerEventsListener listener) {
        // 本地服务提供者不需要添加服务器事件监听器。
    }

    @Override
    public void removeServerEventsListener(IServerEventsListener listener) {
        // 本地服务提供者不需要移除服务器事件监听器。
    }

    @Override
    public void close() {
        // 本地服务提供者不需要关闭操作。
    }
}
