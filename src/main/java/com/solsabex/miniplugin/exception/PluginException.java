/*
 * A checked exception with only a message, used when a plugin cannot be used.
 */
package com.solsabex.miniplugin.exception;

/**
 * 插件安装、加载或显示失败
 */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }
}
