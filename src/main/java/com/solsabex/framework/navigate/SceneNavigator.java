/*
 * Contract for a scene navigator. Scene ids are registered against class names, then navigate
 * opens the scene for an id, as a fragment or an activity. It can report back through
 * SceneCallback, and an unregistered id raises SceneNotFoundException.
 */
package com.solsabex.framework.navigate;

import android.app.Activity;
import android.os.Bundle;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.navigate.error.SceneNotFoundException;
import com.solsabex.framework.service.ServiceCallback;

import java.util.HashMap;

public interface SceneNavigator extends ServiceCallback {

    /**
     * Keys are scene ids and values are the class names to load for them.
     */
    public void registerScenes(HashMap<String, String> scenes);

    public Object navigate(Activity activity, BaseUIFragment parentFragment, String sceneId, Bundle args,
        int requestCode, TransitionAnim anim, SceneCallback sceneCallback) throws SceneNotFoundException;

    public interface SceneCallback {
        public void onSceneResult(String sceneId, Object scene);
    }
}
