/*
 * Forwards broadcasts carrying an action string and a Bundle to an ordered list of listeners. The
 * receiver is registered only when the current process name equals the given main-process name,
 * which defaults to the package name. In any other process no broadcasts arrive, so listeners
 * added there are never called.
 */
package com.solsabex.framework.service.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.utils.ProcessUtils;
import com.solsabex.framework.utils.ReceiverRegistrar;

import java.util.ArrayList;
import java.util.List;

public class BroadcastEventChain implements ListenerChain {

    private List<EventListener> listeners;
    private boolean isMainProcess = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions that reach this receiver are ignored; only this action's "args_action"
            // and "args_bundle" extras are read.
            if (TextUtils.equals("com.solsabex.framework.process_srv", intent.getAction())) {
                String action = intent.getStringExtra("args_action");
                Bundle bundle = intent.getBundleExtra("args_bundle");
                dispatch(action, bundle);
            }
        }
    };

    public BroadcastEventChain(Context context, String mainProcess) {
        // Compares the name reported by ProcessUtils with the expected one; a null name matches
        // only a null expected name.
        isMainProcess = matchesProcess(context, mainProcess);

        if (isMainProcess) {
            ReceiverRegistrar.registerReceiver(receiver, new IntentFilter("com.solsabex.framework.process_srv"));
        }
    }

    public BroadcastEventChain(Context context) {
        this(context, context.getPackageName());
    }

    private void dispatch(String action, Bundle bundle) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                // Listeners run in insertion order, and the first that returns true stops delivery
                // to all later ones.
                if (listeners.get(i).onEvent(action, bundle)) {
                    break;
                }
            }
        }
    }

    private boolean matchesProcess(Context context, String mainProcess) {
        String processName = ProcessUtils.getProcessName(context);
        return TextUtils.equals(processName, mainProcess);
    }

    @Override
    public void addListener(EventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<EventListener>();
        }
        // Duplicates are detected with equals, so adding the same listener twice still delivers
        // each event to it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(EventListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
