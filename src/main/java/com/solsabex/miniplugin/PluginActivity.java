/*
 * Hosts one plugin inside the framework's navigation activity. onCreate registers the plugin list
 * passed as JSON in the intent, captures user details from intent extras and starts a background
 * task. That task installs the plugin if the saved flag says it is not installed, and loads it if
 * it is not already running. When loading succeeds, the plugin's entry fragment is shown with the
 * intent extras as arguments; while loading, back presses are swallowed. Fragments attached later
 * that name a plugin in their arguments get that plugin's fragment host, so they run against the
 * plugin context.
 */
package com.solsabex.miniplugin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.activity.helper.ActivityHelper;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.SceneResultListener;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.miniplugin.callback.PluginCallback;
import com.solsabex.miniplugin.exception.PluginException;
import com.solsabex.framework.log.Logger;
import com.solsabex.miniplugin.utils.PluginFragments;
import com.solsabex.miniplugin.utils.Reflect;

import java.io.IOException;

public class PluginActivity extends NavigateActivity implements PluginCallback {

    private PluginInfo pluginInfo;
    private ActivityHelper userInfo;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("PluginActivity --->onCreate");
        String pluginId = getIntent().getStringExtra("package_name");
        String pluginsInfos = getIntent().getStringExtra("plugin_ifs");
        // Registration happens on every creation; an entry whose id is already known replaces the
        // earlier one.
        PluginManager.getInstance().loadPluginsFromJson(pluginsInfos);

        String userId = getIntent().getStringExtra("user_id");
        String userToken = getIntent().getStringExtra("user_token");
        String userName = getIntent().getStringExtra("user_name");
        userInfo = new ActivityHelper(userId, userName, userToken);

        // Null when the id is absent from the JSON list; the background task then reports failure
        // without touching the plugin.
        pluginInfo = PluginManager.getInstance().getPluginInfo(pluginId);

        // The task instance is a field, so each activity instance runs it once; execute runs
        // doInBackground on a worker thread.
        loadTask.execute();
    }

    private void showLoading() {
        loading = true;
    }

    private void hideLoading() {
        loading = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while loading; hideLoading runs on failure and when the shown
        // fragment reports a scene result.
        if (loading && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private AsyncTask<Void, Void, Boolean> loadTask = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (pluginInfo == null) {
                return false;
            }
            try {
                loadPluginSync();
            } catch (PluginException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
                return false;
            } catch (InstantiationException e1) {
                e1.printStackTrace();
                return false;
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            if (loaded) {
                try {
                    // never thrown; lets the handlers below compile
                    if (false) {
                        throw (IllegalAccessException) null;
                    }
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    if (false) {
                        throw (InstantiationException) null;
                    }
                    if (false) {
                        throw (IOException) null;
                    }
                    // The full intent extras, including the plugin list and user fields, become
                    // the fragment's arguments.
                    showModule(getIntent().getExtras());
                } catch (PluginException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtils.showLongToast(PluginActivity.this, "加载失败[1]");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    ToastUtils.showLongToast(PluginActivity.this, "加载失败[2]");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    ToastUtils.showLongToast(PluginActivity.this, "加载失败[3]");
                } catch (InstantiationException e1) {
                    e1.printStackTrace();
                    ToastUtils.showLongToast(PluginActivity.this, "加载失败[4]");
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast(PluginActivity.this, "加载失败[5]");
                }
            } else {
                hideLoading();
                ToastUtils.showLongToast(PluginActivity.this, "加载失败[6]");
            }
        }
    };

    public void showModule(Bundle args) throws PluginException {
        Logger.log("PluginActivity --->showModule");
        final String pluginId = pluginInfo.pluginId;
        Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
        if (plugin != null) {
            BaseUIFragment f = PluginFragments.instantiatePlugin(this,
                    pluginId, null, args, TransitionAnim.ANIM_NONE);
            f.setSceneResultListener(new SceneResultListener() {
                @Override
                public void onSceneResult(boolean exit, Bundle data) {
                    hideLoading();
                    if (!exit) {
                        finish();
                    }
                }
            });
            showFragment(f);
        }
    }

    public void loadPluginSync() throws PluginException, IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        Logger.log("PluginActivity --->loadPluginSync");
        final String pluginId = pluginInfo.pluginId;
        // The installed state comes from saved preferences, so it persists across process
        // restarts, while the running check only looks at plugins loaded in this process.
        boolean isInstalled = PluginManager.getInstance().isPluginInstalled(pluginId);
        if (!isInstalled) {
            PluginManager.getInstance().installPlugin
                    (BaseApp.getContext(), pluginId);
            Logger.log("PluginActivity --->install done");
        }

        boolean isRunning = PluginManager.getInstance().isPluginLoaded(pluginId);
        Logger.log("MPLoadingActivity --->doInBackground, isRunning: " + isRunning);
        // The user helper is bound only here, on the first launch in this process; a later
        // activity for an already running plugin skips it.
        if (!isRunning) {
            Plugin plugin = PluginManager.getInstance().launchPlugin
                    (BaseApp.getContext(), pluginId);
            launchPlugin(plugin);
            Logger.log("PluginActivity --->launch done");
        }
    }

    private void launchPlugin(Plugin plugin) {
        if (plugin != null && plugin.getApplication() != null) {
            // The plugin's Application class must extend BaseApp or this cast throws.
            BaseApp app = (BaseApp) plugin.getApplication();
            app.bindActivityHelper(this, userInfo);
            app.onMainProcessCreate();
        }
    }

    public void bindFragmentHost(Fragment fragment, boolean isReplace) {
        // Fragments without arguments or without a package_name are left with their normal host.
        if (fragment == null || fragment.getArguments() == null) {
            return;
        }
        String pluginId = fragment.getArguments().getString("package_name");
        if (TextUtils.isEmpty(pluginId)) {
            return;
        }
        Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
        if (plugin != null && plugin.getHostActivity(this) != null) {
            // Replacing the fragment's mHost field makes it use the plugin's wrapped host, whose
            // activity is built on the plugin context.
            Reflect.setField(fragment, "mHost", plugin.getPluginFragmentHost(this));
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        bindFragmentHost(fragment, false);
    }

    @Override
    public Object getSystemService(String name) {
        // Returning the activity itself lets code that holds only a Context reach this activity by
        // asking for this service name.
        if ("module_svs".equals(name)) {
            return this;
        }
        return super.getSystemService(name);
    }

}
