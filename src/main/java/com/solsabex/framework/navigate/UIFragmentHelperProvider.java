/*
 * Supplies a BaseScene-typed helper for a given UIFragment, with the exact result type chosen by
 * the caller.
 */
package com.solsabex.framework.navigate;

import com.solsabex.framework.app.transition.BaseScene;
import com.solsabex.framework.app.transition.UIFragment;

public interface UIFragmentHelperProvider {
    public <T extends BaseScene> T getUIFragmentHelper(UIFragment fragment);
}
