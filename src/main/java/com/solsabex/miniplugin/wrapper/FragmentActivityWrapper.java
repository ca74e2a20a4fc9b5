/*
 * Presents an existing platform Activity as a support-library FragmentActivity by holding that
 * activity and forwarding calls to it. The constructor stores the activity in the only field.
 * Every method below passes its arguments straight to that activity and returns its result
 * unchanged, with no logic or state of its own. The forwarded calls cover window and view setup,
 * input dispatch, menus, search, launching activities and intent senders, lifecycle queries and
 * finishing, and the Context surface of files, databases, broadcasts, services, permissions and
 * resources, so each acts on the wrapped activity. FragmentActivity members not overridden here
 * still run on this object itself, not on the wrapped one.
 */
package com.solsabex.miniplugin.wrapper;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * Because the type is a FragmentActivity, it can be passed wherever that type is expected. The
 * overrides below redirect the platform Activity and Context parts of that surface to the held
 * activity.
 */
public class FragmentActivityWrapper extends FragmentActivity {

    /**
     * The target of every forwarded call. It is written only in the constructor and never
     * reassigned, so every call over the object's life reaches the same activity.
     */
    private Activity activity;

    /**
     * Stores the argument without checking it. A null activity is accepted here and then makes the
     * first forwarded call throw NullPointerException. Only the reference is kept, so later
     * changes to the activity's intent, window or title show through the wrapper at once.
     */
    public FragmentActivityWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the wrapped activity's intent, so a setIntent made directly on that activity is seen
     * here as well. The setIntent below replaces the intent for both.
     */
    public Intent getIntent() {
        return this.activity.getIntent();
    }

    public void setIntent(Intent newIntent) {
        this.activity.setIntent(newIntent);
    }

    /**
     * The window manager and window returned belong to the wrapped activity, so flags or features
     * set on them change what that activity shows.
     */
    public WindowManager getWindowManager() {
        return this.activity.getWindowManager();
    }

    public Window getWindow() {
        return this.activity.getWindow();
    }

    @TargetApi(11)
    public LoaderManager getLoaderManager() {
        return this.activity.getLoaderManager();
    }

    public View getCurrentFocus() {
        return this.activity.getCurrentFocus();
    }

    public CharSequence onCreateDescription() {
        return this.activity.onCreateDescription();
    }

    @TargetApi(19)
    public void reportFullyDrawn() {
        this.activity.reportFullyDrawn();
    }

    public int getChangingConfigurations() {
        return this.activity.getChangingConfigurations();
    }

    /**
     * Returns the object the wrapped activity retained across its last configuration change, not
     * anything kept by this wrapper. The result is null when that activity retained nothing.
     */
    public Object getLastNonConfigurationInstance() {
        return this.activity.getLastNonConfigurationInstance();
    }

    /**
     * This is the platform android.app fragment manager of the wrapped activity.
     * getSupportFragmentManager from FragmentActivity is not redirected and belongs to this
     * object, so fragments added through one manager are not seen by the other.
     */
    @TargetApi(11)
    public FragmentManager getFragmentManager() {
        return this.activity.getFragmentManager();
    }

    /**
     * The wrapped activity tracks managed cursors. stopManagingCursor below reaches the same list,
     * so start and stop calls may be mixed between the wrapper and that activity.
     */
    public void startManagingCursor(Cursor c) {
        this.activity.startManagingCursor(c);
    }

    public void stopManagingCursor(Cursor c) {
        this.activity.stopManagingCursor(c);
    }

    /**
     * Searches the wrapped activity's window, so it finds views installed by the setContentView
     * overloads below. It returns null when the id is not in that hierarchy.
     */
    public View findViewById(int id) {
        return this.activity.findViewById(id);
    }

    @TargetApi(11)
    public ActionBar getActionBar() {
        return this.activity.getActionBar();
    }

    /**
     * Each overload puts content into the wrapped activity's window, replacing what was there.
     * addContentView instead appends next to the existing content.
     */
    public void setContentView(int layoutResID) {
        this.activity.setContentView(layoutResID);
    }

    public void setContentView(View view) {
        this.activity.setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.activity.setContentView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.activity.addContentView(view, params);
    }

    @TargetApi(11)
    public void setFinishOnTouchOutside(boolean finish) {
        this.activity.setFinishOnTouchOutside(finish);
    }

    public boolean hasWindowFocus() {
        return this.activity.hasWindowFocus();
    }

    /**
     * Input goes through the wrapped activity's own dispatch, which offers the event to its window
     * and then to its onKeyDown-style callbacks. Those callbacks overridden on this wrapper never
     * see these events. The boolean says whether the wrapped activity consumed the event.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.activity.dispatchKeyEvent(event);
    }

    @TargetApi(11)
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return this.activity.dispatchKeyShortcutEvent(event);
    }

    /**
     * Touch, trackball and generic motion events follow the same path. The consumed flag comes
     * back from the wrapped activity unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return this.activity.dispatchTouchEvent(ev);
    }

    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return this.activity.dispatchTrackballEvent(ev);
    }

    @TargetApi(12)
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return this.activity.dispatchGenericMotionEvent(ev);
    }

    @TargetApi(4)
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return this.activity.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Menu calls act on the wrapped activity's options and context menus, so the menu callbacks
     * that run are that activity's, not this wrapper's.
     */
    @TargetApi(11)
    public void invalidateOptionsMenu() {
        this.activity.invalidateOptionsMenu();
    }

    public void closeOptionsMenu() {
        this.activity.closeOptionsMenu();
    }

    /**
     * Registers the view with the wrapped activity, so a long press builds its menu through that
     * activity's onCreateContextMenu. unregisterForContextMenu below removes the same
     * registration.
     */
    public void registerForContextMenu(View view) {
        this.activity.registerForContextMenu(view);
    }

    public void unregisterForContextMenu(View view) {
        this.activity.unregisterForContextMenu(view);
    }

    public void openContextMenu(View view) {
        this.activity.openContextMenu(view);
    }

    @TargetApi(3)
    public void closeContextMenu() {
        this.activity.closeContextMenu();
    }

    /**
     * Search starts from the wrapped activity, and appSearchData is handed on untouched.
     * triggerSearch below runs a query the same way.
     */
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        this.activity.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
    }

    @TargetApi(5)
    public void triggerSearch(String query, Bundle appSearchData) {
        this.activity.triggerSearch(query, appSearchData);
    }

    public void takeKeyEvents(boolean get) {
        this.activity.takeKeyEvents(get);
    }

    /**
     * The inflater belongs to the wrapped activity's window, so views it inflates take that
     * activity's theme and context.
     */
    public LayoutInflater getLayoutInflater() {
        return this.activity.getLayoutInflater();
    }

    public MenuInflater getMenuInflater() {
        return this.activity.getMenuInflater();
    }

    /**
     * Sets the wrapped activity's theme. getTheme further down reads that same theme, so a change
     * made here shows up there.
     */
    public void setTheme(int resid) {
        this.activity.setTheme(resid);
    }

    /**
     * The wrapped activity is the caller, so the result returns to its onActivityResult with the
     * same request code. For example, a call with requestCode 7 is answered there with 7, and
     * nothing reaches this wrapper.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        this.activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the overload above, with launch options passed through. This overload needs API 16.
     */
    @TargetApi(16)
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        this.activity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * SendIntentException comes straight from the wrapped activity, for example when the sender
     * was cancelled. The result returns to that activity under requestCode, as above.
     */
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        this.activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @TargetApi(16)
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        this.activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    /**
     * Launches from the wrapped activity's context, so task placement follows that activity.
     */
    public void startActivity(Intent intent) {
        this.activity.startActivity(intent);
    }

    @TargetApi(16)
    public void startActivity(Intent intent, Bundle options) {
        this.activity.startActivity(intent, options);
    }

    @TargetApi(11)
    public void startActivities(Intent[] intents) {
        this.activity.startActivities(intents);
    }

    @TargetApi(16)
    public void startActivities(Intent[] intents, Bundle options) {
        this.activity.startActivities(intents, options);
    }

    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues,
                                  int extraFlags) throws IntentSender.SendIntentException {
        this.activity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @TargetApi(16)
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues,
                                  int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        this.activity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    /**
     * The boolean is the wrapped activity's answer: false when no new activity was started.
     */
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        return this.activity.startActivityIfNeeded(intent, requestCode);
    }

    @TargetApi(16)
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return this.activity.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Returns true only when the wrapped activity found and started a next match for the intent.
     */
    public boolean startNextMatchingActivity(Intent intent) {
        return this.activity.startNextMatchingActivity(intent);
    }

    @TargetApi(16)
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        return this.activity.startNextMatchingActivity(intent, options);
    }

    /**
     * The child is handed on as given, and the wrapped activity acts as its parent for the launch.
     */
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        this.activity.startActivityFromChild(child, intent, requestCode);
    }

    @TargetApi(16)
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        this.activity.startActivityFromChild(child, intent, requestCode, options);
    }

    /**
     * Takes a platform android.app Fragment, not a support fragment, because the call goes to the
     * platform activity.
     */
    @TargetApi(11)
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        this.activity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @TargetApi(16)
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        this.activity.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent,
                                           int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        this.activity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @TargetApi(16)
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent,
                                           int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        this.activity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    /**
     * Applies to the wrapped activity's next transition. It takes effect only right after a
     * startActivity or finish on that activity, including the forwarded ones above.
     */
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        this.activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Identifies whoever started the wrapped activity. The result is null when that activity was
     * not started for a result.
     */
    public String getCallingPackage() {
        return this.activity.getCallingPackage();
    }

    public ComponentName getCallingActivity() {
        return this.activity.getCallingActivity();
    }

    public void setVisible(boolean visible) {
        this.activity.setVisible(visible);
    }

    /**
     * Lifecycle queries report the wrapped activity's state. This wrapper's own FragmentActivity
     * flags are not consulted.
     */
    public boolean isFinishing() {
        return this.activity.isFinishing();
    }

    @TargetApi(17)
    public boolean isDestroyed() {
        return this.activity.isDestroyed();
    }

    @TargetApi(11)
    public boolean isChangingConfigurations() {
        return this.activity.isChangingConfigurations();
    }

    @TargetApi(11)
    public void recreate() {
        this.activity.recreate();
    }

    /**
     * Ends the wrapped activity itself, not just this wrapper. isFinishing above then reports
     * true.
     */
    public void finish() {
        this.activity.finish();
    }

    @TargetApi(16)
    public void finishAffinity() {
        this.activity.finishAffinity();
    }

    public void finishFromChild(Activity child) {
        this.activity.finishFromChild(child);
    }

    /**
     * Finishes an activity that the wrapped activity started with this requestCode through
     * startActivityForResult.
     */
    public void finishActivity(int requestCode) {
        this.activity.finishActivity(requestCode);
    }

    public void finishActivityFromChild(Activity child, int requestCode) {
        this.activity.finishActivityFromChild(child, requestCode);
    }

    /**
     * The returned PendingIntent delivers to the wrapped activity's onActivityResult under
     * requestCode. The flags are PendingIntent flags, passed on unchanged.
     */
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return this.activity.createPendingResult(requestCode, data, flags);
    }

    /**
     * Values are ActivityInfo screen-orientation constants. getRequestedOrientation below reads
     * back the wrapped activity's value.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        this.activity.setRequestedOrientation(requestedOrientation);
    }

    public int getRequestedOrientation() {
        return this.activity.getRequestedOrientation();
    }

    public int getTaskId() {
        return this.activity.getTaskId();
    }

    public boolean isTaskRoot() {
        return this.activity.isTaskRoot();
    }

    /**
     * With nonRoot false, the task moves back only if the wrapped activity is its root. The return
     * says whether the task moved.
     */
    public boolean moveTaskToBack(boolean nonRoot) {
        return this.activity.moveTaskToBack(nonRoot);
    }

    /**
     * Identity queries describe the wrapped activity, so tags or lookups built from them name that
     * activity rather than FragmentActivityWrapper.
     */
    public String getLocalClassName() {
        return this.activity.getLocalClassName();
    }

    public ComponentName getComponentName() {
        return this.activity.getComponentName();
    }

    /**
     * Opens the wrapped activity's private preferences, which the platform names from that
     * activity's local class name. The wrapper and the activity therefore read the same file.
     */
    public SharedPreferences getPreferences(int mode) {
        return this.activity.getPreferences(mode);
    }

    /**
     * Services come from the wrapped activity's context. For example, asking for
     * Context.LAYOUT_INFLATER_SERVICE gives an inflater tied to that activity.
     */
    public Object getSystemService(String name) {
        return this.activity.getSystemService(name);
    }

    /**
     * Title calls change the wrapped activity's title. The int overload resolves the string
     * resource through that activity.
     */
    public void setTitle(CharSequence title) {
        this.activity.setTitle(title);
    }

    public void setTitle(int titleId) {
        this.activity.setTitle(titleId);
    }

    public void setTitleColor(int textColor) {
        this.activity.setTitleColor(textColor);
    }

    @TargetApi(11)
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        this.activity.dump(prefix, fd, writer, args);
    }

    @TargetApi(18)
    public boolean isImmersive() {
        return this.activity.isImmersive();
    }

    @TargetApi(18)
    public void setImmersive(boolean immersive) {
        this.activity.setImmersive(immersive);
    }

    /**
     * The action mode runs in the wrapped activity's window. The result is null when that activity
     * does not start one.
     */
    @TargetApi(11)
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return this.activity.startActionMode(callback);
    }

    /**
     * Up navigation uses the wrapped activity's task and its declared parent, not any parent
     * declared for this class.
     */
    @TargetApi(16)
    public boolean shouldUpRecreateTask(Intent targetIntent) {
        return this.activity.shouldUpRecreateTask(targetIntent);
    }

    @TargetApi(16)
    public boolean navigateUpTo(Intent upIntent) {
        return this.activity.navigateUpTo(upIntent);
    }

    @TargetApi(16)
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        return this.activity.navigateUpToFromChild(child, upIntent);
    }

    /**
     * Returns null when the wrapped activity declares no parent.
     */
    @TargetApi(16)
    public Intent getParentActivityIntent() {
        return this.activity.getParentActivityIntent();
    }

    /**
     * This must reach the wrapped activity before its resources are first used. After that, the
     * platform rejects it with IllegalStateException.
     */
    @TargetApi(17)
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        this.activity.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * From here on, the overrides replace ContextWrapper methods. The whole Context surface
     * therefore resolves against the wrapped activity rather than against FragmentActivity's own
     * base context.
     */
    @Override
    public Resources.Theme getTheme() {
        return this.activity.getTheme();
    }

    /**
     * Returns the wrapped activity's own base context, one level below that activity, not the
     * activity itself.
     */
    @Override
    public Context getBaseContext() {
        return this.activity.getBaseContext();
    }

    @Override
    public PackageManager getPackageManager() {
        return this.activity.getPackageManager();
    }

    @Override
    public ContentResolver getContentResolver() {
        return this.activity.getContentResolver();
    }

    @Override
    public Looper getMainLooper() {
        return this.activity.getMainLooper();
    }

    @Override
    public Context getApplicationContext() {
        return this.activity.getApplicationContext();
    }

    /**
     * Package name, application info and paths describe the wrapped activity's package, which the
     * file and resource lookups below also rely on.
     */
    @Override
    public String getPackageName() {
        return this.activity.getPackageName();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return this.activity.getApplicationInfo();
    }

    @Override
    public String getPackageResourcePath() {
        return this.activity.getPackageResourcePath();
    }

    @Override
    public String getPackageCodePath() {
        return this.activity.getPackageCodePath();
    }

    /**
     * Opens the named file in the wrapped activity's storage, with mode passed untouched. The same
     * name yields the same preferences whether asked of the wrapper or of the activity.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return this.activity.getSharedPreferences(name, mode);
    }

    /**
     * FileNotFoundException from the wrapped activity propagates unchanged, for example when no
     * file of that name exists in its files directory.
     */
    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return this.activity.openFileInput(name);
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return this.activity.openFileOutput(name, mode);
    }

    /**
     * Returns false when nothing was deleted.
     */
    @Override
    public boolean deleteFile(String name) {
        return this.activity.deleteFile(name);
    }

    @Override
    public File getFileStreamPath(String name) {
        return this.activity.getFileStreamPath(name);
    }

    @Override
    public String[] fileList() {
        return this.activity.fileList();
    }

    @Override
    public File getFilesDir() {
        return this.activity.getFilesDir();
    }

    /**
     * Returns null when external storage is unavailable, as the wrapped activity reports it. A
     * null type gives the root of the external files area.
     */
    @Override
    public File getExternalFilesDir(String type) {
        return this.activity.getExternalFilesDir(type);
    }

    @TargetApi(19)
    @Override
    public File[] getExternalFilesDirs(String type) {
        return this.activity.getExternalFilesDirs(type);
    }

    @TargetApi(11)
    @Override
    public File getObbDir() {
        return this.activity.getObbDir();
    }

    @TargetApi(19)
    @Override
    public File[] getObbDirs() {
        return this.activity.getObbDirs();
    }

    @Override
    public File getCacheDir() {
        return this.activity.getCacheDir();
    }

    @Override
    public File getExternalCacheDir() {
        return this.activity.getExternalCacheDir();
    }

    @TargetApi(19)
    @Override
    public File[] getExternalCacheDirs() {
        return this.activity.getExternalCacheDirs();
    }

    /**
     * Creates the named directory in the wrapped activity's data area if it is absent.
     */
    @Override
    public File getDir(String name, int mode) {
        return this.activity.getDir(name, mode);
    }

    /**
     * Databases open in the wrapped activity's database directory. The overload with an error
     * handler needs API 11.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return this.activity.openOrCreateDatabase(name, mode, factory);
    }

    @TargetApi(11)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return this.activity.openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    /**
     * Deletes from, and the list below reads, the same database directory used by
     * openOrCreateDatabase.
     */
    @Override
    public boolean deleteDatabase(String name) {
        return this.activity.deleteDatabase(name);
    }

    @Override
    public File getDatabasePath(String name) {
        return this.activity.getDatabasePath(name);
    }

    @Override
    public String[] databaseList() {
        return this.activity.databaseList();
    }

    @Override
    public Drawable getWallpaper() {
        return this.activity.getWallpaper();
    }

    @Override
    public Drawable peekWallpaper() {
        return this.activity.peekWallpaper();
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        return this.activity.getWallpaperDesiredMinimumWidth();
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return this.activity.getWallpaperDesiredMinimumHeight();
    }

    /**
     * Wallpaper calls go through the wrapped activity's context, and any IOException passes
     * through unchanged.
     */
    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        this.activity.setWallpaper(bitmap);
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException {
        this.activity.setWallpaper(data);
    }

    @Override
    public void clearWallpaper() throws IOException {
        this.activity.clearWallpaper();
    }

    /**
     * Broadcasts are sent from the wrapped activity's context. A non-null receiverPermission
     * limits which receivers get the intent.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        this.activity.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        this.activity.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        this.activity.sendOrderedBroadcast(intent, receiverPermission);
    }

    /**
     * resultReceiver runs last, on scheduler when one is given, starting from initialCode,
     * initialData and initialExtras.
     */
    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver,
                                     Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        this.activity.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    /**
     * The AsUser variants need API 17 and address the given UserHandle.
     */
    @TargetApi(17)
    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        this.activity.sendBroadcastAsUser(intent, user);
    }

    @TargetApi(17)
    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        this.activity.sendBroadcastAsUser(intent, user, receiverPermission);
    }

    @TargetApi(17)
    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver,
                                           Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        this.activity.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    /**
     * Sticky broadcasts remain after sending. removeStickyBroadcast below clears the same one.
     */
    @Override
    public void sendStickyBroadcast(Intent intent) {
        this.activity.sendStickyBroadcast(intent);
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler,
                                           int initialCode, String initialData, Bundle initialExtras) {
        this.activity.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void removeStickyBroadcast(Intent intent) {
        this.activity.removeStickyBroadcast(intent);
    }

    @TargetApi(17)
    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        this.activity.sendStickyBroadcastAsUser(intent, user);
    }

    @TargetApi(17)
    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver,
                                                 Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        this.activity.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @TargetApi(17)
    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        this.activity.removeStickyBroadcastAsUser(intent, user);
    }

    /**
     * The receiver is registered on the wrapped activity, so unregistering through either object
     * reaches the same registration. The returned Intent is the current sticky match, or null when
     * there is none.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return this.activity.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
                                   Handler scheduler) {
        return this.activity.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        this.activity.unregisterReceiver(receiver);
    }

    /**
     * Returns null when no matching service was found.
     */
    @Override
    public ComponentName startService(Intent service) {
        return this.activity.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return this.activity.stopService(name);
    }

    /**
     * The binding is held by the wrapped activity, so unbindService on either object releases the
     * connection.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return this.activity.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        this.activity.unbindService(conn);
    }

    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return this.activity.startInstrumentation(className, profileFile, arguments);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as computed by the wrapped
     * activity.
     */
    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return this.activity.checkPermission(permission, pid, uid);
    }

    @Override
    public int checkCallingPermission(String permission) {
        return this.activity.checkCallingPermission(permission);
    }

    @Override
    public int checkCallingOrSelfPermission(String permission) {
        return this.activity.checkCallingOrSelfPermission(permission);
    }

    /**
     * The enforce methods throw SecurityException carrying message when the check fails.
     */
    @Override
    public void enforcePermission(String permission, int pid, int uid, String message) {
        this.activity.enforcePermission(permission, pid, uid, message);
    }

    @Override
    public void enforceCallingPermission(String permission, String message) {
        this.activity.enforceCallingPermission(permission, message);
    }

    @Override
    public void enforceCallingOrSelfPermission(String permission, String message) {
        this.activity.enforceCallingOrSelfPermission(permission, message);
    }

    /**
     * modeFlags are the Intent FLAG_GRANT_* bits. revokeUriPermission below clears the same
     * grants.
     */
    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        this.activity.grantUriPermission(toPackage, uri, modeFlags);
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        this.activity.revokeUriPermission(uri, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return this.activity.checkUriPermission(uri, pid, uid, modeFlags);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return this.activity.checkCallingUriPermission(uri, modeFlags);
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return this.activity.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid,
                                  int modeFlags) {
        return this.activity.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        this.activity.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        this.activity.enforceCallingUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        this.activity.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid,
                                     int modeFlags, String message) {
        this.activity.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }

    /**
     * NameNotFoundException propagates when packageName is not installed.
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.activity.createPackageContext(packageName, flags);
    }

    @TargetApi(17)
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return this.activity.createConfigurationContext(overrideConfiguration);
    }

    @TargetApi(17)
    @Override
    public Context createDisplayContext(Display display) {
        return this.activity.createDisplayContext(display);
    }

    @Override
    public boolean isRestricted() {
        return this.activity.isRestricted();
    }

    /**
     * Callbacks are registered through the wrapped activity. unregisterComponentCallbacks below
     * removes them from the same place.
     */
    @TargetApi(14)
    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        this.activity.registerComponentCallbacks(callback);
    }

    @TargetApi(14)
    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        this.activity.unregisterComponentCallbacks(callback);
    }

    /**
     * Resources, assets and the class loader all come from the wrapped activity, so resource ids
     * and class names resolve in its package.
     */
    @Override
    public Resources getResources() {
        return this.activity.getResources();
    }

    /**
     * Classes loaded by name through this wrapper use the wrapped activity's loader.
     */
    @Override
    public ClassLoader getClassLoader() {
        return this.activity.getClassLoader();
    }

    @Override
    public AssetManager getAssets() {
        return this.activity.getAssets();
    }

}
