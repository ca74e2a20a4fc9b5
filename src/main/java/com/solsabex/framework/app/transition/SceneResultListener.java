/*
 * Callback receiving whether a scene exited and the bundle it returned.
 */
package com.solsabex.framework.app.transition;

import android.os.Bundle;

/**
 * 场景结果回调，由BaseUIFragment.callSceneResult触发
 */
public interface SceneResultListener {
    void onSceneResult(boolean exit, Bundle data);
}
