/*
 * Central registry for plugins. Plugin descriptions are registered by id, from single objects or a
 * JSON array. launchPlugin turns a registered description into a loaded Plugin, kept in a second
 * map for the life of the process. Installation copies files and records a per-id flag in
 * preferences, so the installed state survives restarts while the loaded state does not. Lookups
 * find a loaded plugin by id, by class loader identity, or from an intent whose extras may hold
 * plugin classes.
 */
package com.solsabex.miniplugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.miniplugin.exception.PluginException;
import com.solsabex.framework.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {

    private HashMap<String, PluginInfo> pluginInfos = new HashMap<String, PluginInfo>();
    private HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

    private static PluginManager instance;

    private PluginManager() {

    }

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void registerPlugin(PluginInfo pluginInfo) {
        pluginInfos.put(pluginInfo.pluginId, pluginInfo);
    }

    public void loadPluginsFromJson(String pluginsInfos) {
        try {
            // An error while parsing stops the loop, keeping the entries registered before it.
            JSONArray jInfos = new JSONArray(pluginsInfos);
            for (int i = 0; i < jInfos.length(); i++) {
                JSONObject jObj = jInfos.optJSONObject(i);
                registerPlugin(new PluginInfo(jObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<PluginInfo> getAllPluginInfos() {
        // A copy, so changing the list leaves the registry as it was; its order follows the
        // HashMap and is unspecified.
        return new ArrayList<PluginInfo>(pluginInfos.values());
    }

    public String toJson() throws JSONException {
        ArrayList<PluginInfo> allInfos = getAllPluginInfos();
        JSONArray jInfos = new JSONArray();
        for (int i = 0; i < allInfos.size(); i++) {
            jInfos.put(allInfos.get(i).toJson());
        }
        return jInfos.toString();
    }

    public PluginInfo getPluginInfo(String pluginId) {
        return pluginInfos.get(pluginId);
    }

    public Plugin getPlugin(String pluginId) {
        if (plugins == null) {
            plugins = new HashMap<String, Plugin>();
        }
        return plugins.get(pluginId);
    }

    public Plugin getPluginFromIntent(Intent fragIntent) {
        if (fragIntent == null || fragIntent.getExtras() == null) {
            return null;
        }
        // The extras' current class loader is saved so it can be restored on every exit path.
        ClassLoader frameworkCl = fragIntent.getExtras().getClassLoader();
        List<Plugin> values = new ArrayList<Plugin>(plugins.values());
        for (int i = 0; i < values.size(); i++) {
            try {
                Plugin p = values.get(i);
                // Each loaded plugin's class loader is tried in turn so that extras containing
                // that plugin's classes can be read; a failure to read them is swallowed and the
                // next loader is tried.
                fragIntent.setExtrasClassLoader(p.getContext().getClassLoader());
                boolean isPluginIntent = fragIntent.getBooleanExtra("plugin", false);
                String pluginId = fragIntent.getStringExtra("package_name");
                if (isPluginIntent && !TextUtils.isEmpty(pluginId)) {
                    fragIntent.setExtrasClassLoader(frameworkCl);
                    // The result is looked up by the package_name extra, not necessarily the
                    // plugin whose loader was just tried.
                    return getPlugin(pluginId);
                }
            } catch (Exception e) {
            }
        }
        fragIntent.setExtrasClassLoader(frameworkCl);
        return null;
    }

    public Plugin getPluginByClassLoader(ClassLoader cl) {
        Plugin plugin = null;
        List<Plugin> values = new ArrayList<Plugin>(plugins.values());
        for (int i = 0; i < values.size(); i++) {
            plugin = values.get(i);
            // Matches by identity, returning null when no loaded plugin uses this loader.
            if (plugin.getContext().getClassLoader() == cl) {
                return plugin;
            }
        }
        return null;
    }

    public boolean isPluginLoaded(String pluginId) {
        return !TextUtils.isEmpty(pluginId) && getPlugin(pluginId) != null;
    }

    public Plugin launchPlugin(Context context, String pluginId) throws PluginException,
            IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        Logger.log("launchPlugin");
        Plugin plugin = null;
        if (isPluginLoaded(pluginId)) {
            plugin = getPlugin(pluginId);
        } else {
            if (context instanceof ContextWrapper) {
                // Only one level of wrapping is removed, so a context wrapped twice is still a
                // wrapper.
                context = ((ContextWrapper) context).getBaseContext();
            }
            PluginInfo pluginInfo = pluginInfos.get(pluginId);

            if (pluginInfo == null) {
                throw new PluginException("pluginId [" + pluginId + "] not found");
            }
            Logger.log("launchPlugin1");
            plugin = new Plugin(pluginInfo);
            plugin.load(context);
            // Cached only after load returns, so a failed load leaves the id unloaded and a later
            // call tries again.
            plugins.put(pluginId, plugin);
        }
        return plugin;
    }

    public boolean installPlugin(Context context, String pluginId) throws PluginException,
            IOException {
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        PluginInfo pluginInfo = pluginInfos.get(pluginId);

        if (pluginInfo == null) {
            throw new PluginException("pluginId [" + pluginId + "] not found");
        }
        // This Plugin is used only for copying files and is not kept in the loaded map.
        Plugin plugin = new Plugin(pluginInfo);
        plugin.install(context);
        // The flag is written only after install returns without throwing.
        setPluginInstalled(pluginId, true);

        return true;
    }

    public boolean isPluginInstalled(String pluginId) {
        // Defaults to false for an id never installed; the key is the id with a pl- prefix.
        return PrefsHelper.getBoolean("pl-" + pluginId, false);
    }

    private void setPluginInstalled(String pluginId, boolean installed) {
        PrefsHelper.putBoolean("pl-" + pluginId, installed);
    }

}
