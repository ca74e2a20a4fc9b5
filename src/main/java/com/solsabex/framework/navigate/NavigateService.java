/*
 * Service contract for adding and removing UI fragments as sub-fragments, clearing them all, and
 * exposing a view layer used for shared animations.
 */
package com.solsabex.framework.navigate;

import android.view.ViewGroup;

import com.solsabex.framework.app.transition.UIFragment;
import com.solsabex.framework.service.ServiceCallback;

public interface NavigateService extends ServiceCallback {
    void addSubFragment(UIFragment frag);

    void removeSubFragment(UIFragment frag);

    void removeAllFragment();

    ViewGroup getShareAnimLayer();
}
