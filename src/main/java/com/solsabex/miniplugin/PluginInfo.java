/*
 * Holds a plugin's id, entry class name, path and game flag, and maps them to and from a JSON
 * object with keys "id", "enter", "path" and "isGame".
 */
package com.solsabex.miniplugin;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfo {
    public String pluginId;
    public String enterClass;

    public boolean isGame;

    public String path;

    public PluginInfo(String pluginId, String enterClazzName, String path, boolean isGame) {
        this.pluginId = pluginId;
        this.enterClass = enterClazzName;
        this.path = path;
        this.isGame = isGame;
    }

    /**
     * Missing keys fall back to the opt defaults, with false for isGame.
     */
    public PluginInfo(JSONObject jObj) {
        pluginId = jObj.optString("id");
        enterClass = jObj.optString("enter");
        path = jObj.optString("path");
        isGame = jObj.optBoolean("isGame");
    }

    /**
     * org.json's put removes the key for a null value, so null fields are left out of the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("id", pluginId);
        jObj.put("enter", enterClass);
        jObj.put("path", path);
        jObj.put("isGame", isGame);
        return jObj;
    }
}
