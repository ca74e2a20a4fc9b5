/*
 * Marker interface for plugins that adds nothing beyond ServiceCallback.
 */
package com.solsabex.framework.plugin;

import com.solsabex.framework.service.ServiceCallback;

public interface Plugin extends ServiceCallback {
}
