package fip.utils.core.serviceholder;

import java.util.Set;

/**
 * 提供服务器列表查找的接口。
 */
public interface ServerLookup {
    /**
     * 获取可用服务器ID的集合。
     *
     * @return 可用服务器ID的集合
     */
    Set<String> getAvailableServerIds();
}
