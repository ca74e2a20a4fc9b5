/*
 * Single-method callback through which debug information is handed over as a string.
 */
package com.solsabex.framework.debug.support;

/**
 * 调试支持服务（"debug_service"）：接收调试日志。
 */
public interface DebugSupportService {

    void onResult(String info);
}
