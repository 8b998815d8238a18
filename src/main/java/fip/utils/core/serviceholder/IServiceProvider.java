package fip.utils.core.serviceholder;

import java.util.List;

/**
 * 服务的服务器提供者。
 */
public interface IServiceProvider {
    /**
     * 向服务提供者报告故障。
     *
     * @param serverId 出现故障的服务器ID
     */
    void reportServerFailure(String serverId);

    /**
     * 向服务提供者报告连接失败。
     */
    void reportConnectionFailure();

    /**
     * 获取可用服务器ID的数组。
     *
     * @return 可用服务器ID的数组
     */
    String[] getAvailableServerIds();

    /**
     * 获取可用服务器ID的列表。
     *
     * @return 可用服务器ID的列表
     */
    List<String> getAvailableServerIdList();

    /**
     * 检查服务器是否可用。
     *
     * @param serverId 服务器ID
     * @return 如果服务器可用则返回true，否则返回false
     */
    boolean isServerAvailable(String serverId);

    /**
     * 添加服务器事件监听器。
     *
     * @param listener 服务器事件监听器
     */
    void addServerEventsListener(IServerEventsListener listener);

    /**
     * 移除服务器事件监听器。
     *
     * @param listener 服务器事件监听器
     */
    void removeServerEventsListener(IServerEventsListener listener);

    /**
     * 关闭服务提供者。
     */
    void close();

    /**
     * Callers set rules on the returned object to change how load is spread across available
     * servers.
     */
    LoadBalanceStrategy getLoadBalanceStrategy();

    List<String> getAvailableServerNames();

    /**
     * Registered listeners receive onChange when the load balance strategy changes;
     * implementations may ignore registration.
     */
    void addLoadBalanceStrategyListener(LoadBalanceStrategyListener loadBalanceStrategyListener);

    void removeLoadBalanceStrategyListener(LoadBalanceStrategyListener loadBalanceStrategyListener);

    /**
     * setUnloadNodeRule targets one node by ID with a weight, while setRandomRule switches to
     * random assignment.
     */
    interface LoadBalanceStrategy {
        /**
         * 设置节点剔除规则
         *
         * @param nodeID 节点ID
         * @param percent 剔除权重
         */
        void setUnloadNodeRule(String nodeID, int percent);

        /**
         * 设置随机分配
         */
        void setRandomRule();
    }

    interface LoadBalanceStrategyListener {
        /**
         * 负载均衡策略改变的回调
         */
        void onChange();
    }
}
