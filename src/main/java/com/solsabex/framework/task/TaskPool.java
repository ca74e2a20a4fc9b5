/*
 * Service contract for taking the next task from a pool, optionally picked by key.
 */
package com.solsabex.framework.task;

import com.solsabex.framework.service.ServiceCallback;

public interface TaskPool extends ServiceCallback {
	public Task pollTask(String key);
}
