package fip.utils.core.serviceholder;

/**
 * 断网重连监听接口
 */
public interface IReconnector {

    /**
     * 连接可用回调
     */
    void   onServiceAvailable();
    /**
     * 连接不可用回调
     */
    void   onServiceNotAvailable();
}
