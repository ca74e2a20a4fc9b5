/*
 * Empty marker interface that the framework's dispatcher, chain, messenger and player service
 * interfaces extend.
 */
package com.solsabex.framework.service;

public interface ServiceCallback {
}
