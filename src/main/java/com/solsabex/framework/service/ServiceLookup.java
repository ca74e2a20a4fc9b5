package com.solsabex.framework.service;

/**
 * Looks up a service object by its registered name; callers cast the result.
 */
public interface ServiceLookup {
    /**
     * 根据指定的名称获取相应的服务指令
     *
     * @param name 解析指令名称
     * @return instance of invoke
     */
    Object get(String name);
}
