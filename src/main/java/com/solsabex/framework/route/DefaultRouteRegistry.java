/*
 * Keeps route handlers in registration order and offers a request to them one at a time until one
 * reports that it handled it.
 */
package com.solsabex.framework.route;

import com.solsabex.framework.app.transition.RouteRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DefaultRouteRegistry implements RouteRegistry {

    /**
     * Created lazily by addHandler, so it stays null until the first handler is added, and
     * dispatch checks for that.
     */
    private List<RouteHandler> handlers;

    @Override
    public boolean dispatch(RouteRequest req, String path, Hashtable<String, String> params) {
        boolean ret = false;
        if (handlers != null) {
            for (int i = 0; i < handlers.size(); i++) {
                // The first handler that returns true wins and later ones are not called. false
                // means no handler took the request, or none are registered.
                boolean handled = handlers.get(i).handle(req, path, params);
                if (handled) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void addHandler(RouteHandler handler) {
        if (handlers == null) {
            handlers = new ArrayList<RouteHandler>();
        }

        // A handler already present, by equals, is not added again, so it runs at most once per
        // dispatch.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }
}
