/*
 * Maps scene ids to class names and opens the matching screen on request. registerScene and
 * registerScenes fill the map, pairing each entry with the class loader of this navigator's
 * runtime class. navigate looks up the id, loads the class, and checks whether it descends from
 * the support Fragment class. A fragment scene is built, given its arguments and parent, and
 * handed to the navigate service; the callback fires when its sliding panel closes. Any other
 * class is started as an activity for a result.
 */
package com.solsabex.framework.navigate.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.navigate.NavigateService;
import com.solsabex.framework.navigate.SceneNavigator;
import com.solsabex.framework.navigate.error.SceneNotFoundException;

import java.util.HashMap;

public class SceneNavigatorImpl implements SceneNavigator {

    /**
     * Scene id to class info; registering the same id again replaces the earlier entry.
     */
    private HashMap<String, SceneInfo> scenes;

    public SceneNavigatorImpl() {
        scenes = new HashMap<String, SceneInfo>();
    }

    public void registerScene(String sceneId, String clsName) {
        // Keeps the loader so navigate resolves the name through it rather than through whatever
        // loader the caller has.
        scenes.put(sceneId, new SceneInfo(clsName, this.getClass().getClassLoader()));
    }

    @Override
    public void registerScenes(HashMap<String, String> scenes) {
        if (!scenes.isEmpty()) {
            for (String key : scenes.keySet()) {
                registerScene(key, scenes.get(key));
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object navigate(Activity activity, BaseUIFragment parentFragment, final String sceneId, Bundle args,
                           int requestCode, TransitionAnim anim, final SceneCallback sceneCallback)
            throws SceneNotFoundException {
        SceneInfo info = scenes.get(sceneId);
        if (info == null) {
            throw new SceneNotFoundException("Scene not Found, sceneId: " + sceneId);
        }
        try {
            // Loads and initializes the class. A missing class is printed, and navigate returns
            // null instead of throwing.
            Class cls = Class.forName(info.className, true, info.classLoader);
            if (isFragmentClass(cls)) {
                final BaseUIFragment fragment = BaseUIFragment.newFragment(activity, cls);
                fragment.setAnimationType(anim);

                // The caller's bundle is reused and gains a scene_id entry; a new one is created
                // only when none is passed.
                if (args == null) {
                    args = new Bundle();
                }
                args.putString("scene_id", sceneId);
                fragment.setArguments(args);
                fragment.setParent(activity, parentFragment);
                // Only the close event matters: when the panel closes, the callback receives the
                // scene id and this fragment.
                fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                    }

                    @Override
                    public void onPanelOpened(View panel) {

                    }

                    @Override
                    public void onPanelClosed(View panel) {
                        if (sceneCallback != null) {
                            sceneCallback.onSceneResult(sceneId, fragment);
                        }
                    }
                });
                NavigateService navService =
                        (NavigateService) activity.getSystemService("navigate_svs");
                // If no navigate service is returned, the fragment is still built and returned but
                // is not added anywhere.
                if (navService != null) {
                    navService.addSubFragment(fragment);
                }
                return fragment;
            } else {
                // A non-fragment class is started as an activity with the scene id, args and anim
                // as extras. navigate then returns null, because no scene object is produced.
                Intent i = new Intent(activity, cls);
                i.putExtra("scene_id", sceneId);
                i.putExtra("args", args);
                i.putExtra("anim", anim);
                activity.startActivityForResult(i, requestCode);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks up the superclass chain, comparing names with the support Fragment class. A class two
     * levels below Fragment matches on the third check. An Activity subclass climbs to Object,
     * whose superclass is null, and gives false.
     */
    private boolean isFragmentClass(Class cls) {
        if (cls.getName().equals(Fragment.class.getName())) {
            return true;
        } else {
            if (cls.getSuperclass() == null) {
                return false;
            } else {
                return isFragmentClass(cls.getSuperclass());
            }
        }
    }

    /**
     * Pairs a registered class name with the loader that navigate uses to load it.
     */
    private class SceneInfo {
        String className;
        ClassLoader classLoader;

        public SceneInfo(String clsName, ClassLoader loader) {
            this.className = clsName;
            this.classLoader = loader;
        }
    }
}
