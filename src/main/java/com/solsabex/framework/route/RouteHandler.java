/*
 * Callback for one route handler: given the request, path and parameters, it reports whether it
 * handled the route.
 */
package com.solsabex.framework.route;

import com.solsabex.framework.app.transition.RouteRequest;

import java.util.Hashtable;

public interface RouteHandler {
    /**
     * @param path
     * @param params
     * @return 处理结果，默认返回false，只要碰到一个返回true则不再继续执行其它handler
     */
    boolean handle(RouteRequest req, String path, Hashtable<String, String> params);
}
