/*
 * Wraps an existing FragmentHostCallback for a FragmentActivity. Each overridden callback passes
 * its arguments to the delegate and returns the delegate's result unchanged, so those behaviours
 * are whatever the delegate provides. The constructor ties the base class to the given activity
 * and to that activity's own mHandler, so the parts of FragmentHostCallback that are not
 * overridden here work against the real activity. Delegate and activity are separate inputs, and
 * nothing here checks that the delegate belongs to the same activity.
 */
package com.solsabex.miniplugin.wrapper;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentHostCallback;
import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.miniplugin.utils.Reflect;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class FragmentHostWrapper extends FragmentHostCallback {
    /**
     * Must be non-null, because every overridden callback dereferences it without a check.
     */
    private FragmentHostCallback delegate;

    public FragmentHostWrapper(FragmentHostCallback delegate, FragmentActivity activity) {
        // The activity's own handler and 0 are passed to super. The real activity and handler are
        // then written over the superclass fields, so the base class uses the activity's own handler.
        super(activity, (Handler) Reflect.getField(activity, "mHandler"), 0);

        this.delegate = delegate;

        Handler handler = (Handler)Reflect.getField(activity, "mHandler");
        Reflect.setField(this, "mActivity", activity);
        Reflect.setField(this, "mHandler", handler);
    }

    @Override
    public void onDump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        delegate.onDump(prefix, fd, writer, args);
    }

    @Override
    public boolean onShouldSaveFragmentState(Fragment fragment) {
        return delegate.onShouldSaveFragmentState(fragment);
    }

    @Override
    public LayoutInflater onGetLayoutInflater() {
        return delegate.onGetLayoutInflater();
    }

    @Override
    public void onSupportInvalidateOptionsMenu() {
        delegate.onSupportInvalidateOptionsMenu();
    }

    @Override
    public void onStartActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        delegate.onStartActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void onStartIntentSenderFromFragment(Fragment fragment, IntentSender intentSender, int requestCode, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        delegate.onStartIntentSenderFromFragment(fragment, intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void onRequestPermissionsFromFragment(@NonNull Fragment fragment, @NonNull String[] permissions, int requestCode) {
        delegate.onRequestPermissionsFromFragment(fragment, permissions, requestCode);
    }

    @Override
    public boolean onShouldShowRequestPermissionRationale(@NonNull String permission) {
        return delegate.onShouldShowRequestPermissionRationale(permission);
    }

    @Override
    public boolean onHasWindowAnimations() {
        return delegate.onHasWindowAnimations();
    }

    /**
     * The 0 given to super as the window animations value never reaches callers here, since this
     * override asks the delegate instead.
     */
    @Override
    public int onGetWindowAnimations() {
        return delegate.onGetWindowAnimations();
    }

    @Nullable
    @Override
    public View onFindViewById(int id) {
        // View lookups by id are answered by the delegate, so the result depends on the view
        // hierarchy that the delegate serves.
        return delegate.onFindViewById(id);
    }

    @Override
    public boolean onHasView() {
        return delegate.onHasView();
    }

    @Nullable
    @Override
    public Object onGetHost() {
        // Returns the delegate's host object, which need not be the activity passed to this
        // wrapper's constructor.
        return delegate.onGetHost();
    }
}
