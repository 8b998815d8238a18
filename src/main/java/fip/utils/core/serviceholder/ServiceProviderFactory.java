/*
 * Holds one process-wide IServiceProvider in a volatile static field, which getServiceProvider
 * reads without locking while init, reset and close change it under the class lock. init closes
 * the previous provider before replacing it, but reset only swaps it and hands the old one back.
 */
package fip.utils.core.serviceholder;

/**
 * 用于管理服务的服务器提供者的工厂类。
 */
public final class ServiceProviderFactory {
    private static volatile IServiceProvider serviceProvider = null;

    private ServiceProviderFactory() {
    }

    /**
     * 初始化服务提供者。注意，这方法已经被标记为Deprecated，现在可以通过{@link #reset(IServiceProvider)}进行服务提供者的修改
     *
     * @param provider 服务提供者
     */
    @Deprecated
    public static synchronized void init(IServiceProvider provider) {
        if (serviceProvider == null) {
            serviceProvider = provider;
        } else {
            // Passing the current provider again does nothing, so it is not closed and then
            // reinstalled.
            if (serviceProvider != provider) {
                close();
                serviceProvider = provider;
            }
        }
    }

    /**
     * 重置服务提供者
     * @param provider 服务提供者
     */
    public static synchronized IServiceProvider reset(IServiceProvider provider){
        IServiceProvider oldServiceProvider = serviceProvider;
        serviceProvider = provider;
        // The caller gets the old provider and must close it if needed.
        return oldServiceProvider;
    }

    /**
     * 关闭服务提供者。
     */
    public static synchronized void close() {
        if (serviceProvider != null) {
            serviceProvider.close();
            // Clearing the field makes a second close call do nothing.
            serviceProvider = null;
        }
    }

    /**
     * 获取服务提供者。
     *
     * @return 服务提供者
     */
    public static IServiceProvider getServiceProvider() {
        return serviceProvider;
    }
}
