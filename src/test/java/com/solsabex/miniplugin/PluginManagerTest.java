/*
 * Drives PluginManager through one plug-in's life: registration from JSON, install, launch, lookup
 * from an intent, and the fragment host given when a fragment attaches to PluginActivity. The
 * steps run in order because each needs the one before it: install needs the registration, launch
 * needs the installed apk, and the intent and fragment checks need the launched Plugin.
 * Robolectric loads no plug-in code, so the checks cover files, contexts, class loaders and
 * wiring.
 */
package com.solsabex.miniplugin;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solsabex.miniplugin.utils.PluginFiles;
import com.solsabex.miniplugin.utils.Reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The plug-in loader's install and launch, as PluginActivity runs them for the plug-ins
 * its intent lists. The plug-in (target/test-plugin.apk, from src/test/plugin) is a manifest only:
 * Robolectric loads no dex, so its classes are the host's.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void pluginInstallsUnderItsVersionAndLaunchesInItsOwnContext() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        PluginManager manager = PluginManager.getInstance();
        // Registers one plug-in by id, entry class and apk path; registering alone leaves it
        // uninstalled.
        manager.loadPluginsFromJson("[{\"id\":\"sample\",\"enter\":\"plugin.sample.Main\",\"path\":\"target/test-plugin.apk\"}]");
        assertFalse(manager.isPluginInstalled("sample"));

        manager.installPlugin(host, "sample");
        assertTrue(manager.isPluginInstalled("sample"));
        // The apk is copied under version 3, while launch reads versionName 1.3.
        assertTrue(PluginFiles.getApkFile("sample", 3).exists());

        Plugin plugin = manager.launchPlugin(host, "sample");
        assertEquals("1.3", plugin.versionName);
        // The plug-in's class loader delegates to the host's.
        assertSame(host.getClassLoader(), plugin.getContext().getClassLoader().getParent());
        assertSame(plugin.getApplication(), plugin.getContext().getApplicationContext());
        // an intent that names the plug-in leads the hooks to it
        assertSame(plugin, manager.getPluginFromIntent(new Intent().putExtra("plugin", true).putExtra("package_name", "sample")));
        // Without the boolean plugin extra the lookup gives null, even when package_name matches.
        assertEquals(null, manager.getPluginFromIntent(new Intent().putExtra("package_name", "sample")));

        // a fragment of the plug-in that attaches to PluginActivity gets the plug-in's fragment host
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).get();
        Fragment entry = new Fragment();
        Bundle args = new Bundle();
        args.putString("package_name", "sample");
        entry.setArguments(args);
        activity.onAttachFragment(entry);
        // Reflect reads the fragment's private mHost to confirm that the plug-in's host was
        // attached.
        assertSame(plugin.getPluginFragmentHost(activity), Reflect.getField(entry, "mHost"));
    }
}
