package com.solsabex.framework.plugin;

/**
 * The network observer registered as "networkobserver_srv"; nothing asks it for the network state
 * yet.
 */
public class NetworkObserver {
}
