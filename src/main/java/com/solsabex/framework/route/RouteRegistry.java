/*
 * Service contract for registering route handlers and dispatching a request, with its path and
 * parameters, to them.
 */
package com.solsabex.framework.route;

import com.solsabex.framework.app.transition.RouteRequest;
import com.solsabex.framework.service.ServiceCallback;

import java.util.Hashtable;

public interface RouteRegistry extends ServiceCallback {
    boolean dispatch(RouteRequest req, String path, Hashtable<String, String> params);

    void addHandler(RouteHandler handler);
}
