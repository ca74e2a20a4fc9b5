/*
 * Contract for an object that hands out its BaseUIFragment and accepts a listener whose onResult
 * carries no data.
 */
package cn.cyvorio.reader.modules.playnative.page;

import com.solsabex.framework.app.transition.BaseUIFragment;

public interface FragmentHost {

    BaseUIFragment getFragment();

    void setResultListener(ResultListener resultListener);

    public interface ResultListener {
        void onResult();
    }
}
