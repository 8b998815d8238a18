package fip.utils.core.serviceholder;

/**
 * 服务的服务器事件监听器。
 */
public interface IServerEventsListener {
    /**
     * 新服务器上线事件
     *
     * @param serverId 服务器ID
     */
    void onNewServerFound(String serverId);

    /**
     * 服务器下线事件
     *
     * @param serverId 服务器ID
     */
    void onServerLost(String serverId);
}
