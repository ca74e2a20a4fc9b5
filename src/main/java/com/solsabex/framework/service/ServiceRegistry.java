/*
 * Process-wide holder, created lazily on first getInstance, for the active ServiceLookup;
 * setLocator replaces it and getLocator returns it, or null until set.
 */
package com.solsabex.framework.service;

public class ServiceRegistry {
    private static ServiceRegistry instance = null;
    private ServiceLookup locator = null;

    private ServiceRegistry() {

    }

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /**
     * 注入指定的服务定位器
     *
     * @param locator 指定定位器
     */
    public void setLocator(ServiceLookup locator) {
        this.locator = locator;
    }

    /**
     * 获取当前服务定位器
     *
     * @return instance of ServiceLookup
     */
    public ServiceLookup getLocator() {
        return this.locator;
    }
}
