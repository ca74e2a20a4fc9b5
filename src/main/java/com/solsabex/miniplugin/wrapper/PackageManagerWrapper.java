/*
 * Presents a PackageManager that forwards nearly every query and command to another PackageManager
 * supplied at construction, returning the delegate's results and letting its NameNotFoundException
 * and other exceptions reach the caller unchanged. A handful of methods answer locally with null,
 * false, zero, an empty array or nothing, without consulting the delegate: the VersionedPackage
 * lookup, the instant-app and cookie group, shared libraries, changed packages, the category hint
 * and the install-request check. The only state is the delegate reference, assigned in the
 * constructor and never reassigned. No method adds caching, locking or argument checks, so thread
 * behaviour and validation are whatever the delegate provides.
 */
package com.solsabex.miniplugin.wrapper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * PackageManager is abstract, so every abstract method of the SDK this is compiled against needs a
 * body here; building against a level that adds abstract methods means adding overrides before the
 * class compiles again.
 */
public class PackageManagerWrapper extends PackageManager {
    /**
     * Target of every forwarding call; it is private and only the constructor writes it, so one
     * instance forwards to the same manager for its whole life.
     */
    private PackageManager delegate;

    /**
     * Stores the reference as given with no null check; a null delegate makes each forwarding
     * method throw NullPointerException on first use, while the locally answered methods still
     * return their fixed values.
     */
    public PackageManagerWrapper(PackageManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        // A missing package surfaces as the delegate's NameNotFoundException; nothing is caught or
        // translated here.
        return delegate.getPackageInfo(packageName, flags);
    }

    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int i) {
        // Answered without the delegate: every call yields null, whatever package or flags are
        // passed.
        return null;
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] names) {
        // The array comes straight from the delegate, so its length and entries match whatever the
        // delegate produced for the given names.
        return delegate.currentToCanonicalPackageNames(names);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] names) {
        return delegate.canonicalToCurrentPackageNames(names);
    }

    @Nullable
    @Override
    public Intent getLaunchIntentForPackage(@NonNull String packageName) {
        // Nullable result is passed through, so a package without a launchable activity still
        // gives the caller null.
        return delegate.getLaunchIntentForPackage(packageName);
    }

    /**
     * Silences lint's API-level check for the forwarded call; nothing in this class checks the
     * running platform version, so any guard must come from the caller.
     */
    @SuppressLint("NewApi")
    @Nullable
    @Override
    public Intent getLeanbackLaunchIntentForPackage(@NonNull String packageName) {
        return delegate.getLeanbackLaunchIntentForPackage(packageName);
    }

    @Override
    public int[] getPackageGids(@NonNull String packageName) throws NameNotFoundException {
        return delegate.getPackageGids(packageName);
    }

    /**
     * TargetApi(24) tells lint the two-argument gids lookup is meant for level 24 and above; the
     * body itself does no version test.
     */
    @TargetApi(24)
    @Override
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return delegate.getPackageGids(packageName, flags);
    }

    @SuppressLint("NewApi")
    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        // The flags value reaches the delegate unchanged, and the uid it returns is handed back
        // without any mapping.
        return delegate.getPackageUid(packageName, flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
        return delegate.getPermissionInfo(name, flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {
        // Group and flags are forwarded together, and a missing group ends as the delegate's
        // NameNotFoundException.
        return delegate.queryPermissionsByGroup(group, flags);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws NameNotFoundException {
        return delegate.getPermissionGroupInfo(name, flags);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return delegate.getAllPermissionGroups(flags);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        return delegate.getApplicationInfo(packageName, flags);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) throws NameNotFoundException {
        return delegate.getActivityInfo(component, flags);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) throws NameNotFoundException {
        return delegate.getReceiverInfo(component, flags);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) throws NameNotFoundException {
        return delegate.getServiceInfo(component, flags);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws NameNotFoundException {
        return delegate.getProviderInfo(component, flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        return delegate.getInstalledPackages(flags);
    }

    @SuppressLint("NewApi")
    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        return delegate.getPackagesHoldingPermissions(permissions, flags);
    }

    @Override
    public int checkPermission(String permName, String pkgName) {
        return delegate.checkPermission(permName, pkgName);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isPermissionRevokedByPolicy(@NonNull String permName, @NonNull String pkgName) {
        // Both names are annotated NonNull, but the wrapper does not enforce that; the delegate
        // sees exactly what the caller passed.
        return delegate.isPermissionRevokedByPolicy(permName, pkgName);
    }

    @Override
    public boolean addPermission(PermissionInfo info) {
        return delegate.addPermission(info);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo info) {
        // Boolean result is the delegate's; this wrapper adds no waiting on top of the call.
        return delegate.addPermissionAsync(info);
    }

    @Override
    public void removePermission(String name) {
        // Void call, so any failure reaches the caller only as an exception thrown by the
        // delegate.
        delegate.removePermission(name);
    }

    @Override
    public int checkSignatures(String pkg1, String pkg2) {
        // The comparison code from the delegate is returned as-is; the uid overload below follows
        // the same path.
        return delegate.checkSignatures(pkg1, pkg2);
    }

    @Override
    public int checkSignatures(int uid1, int uid2) {
        return delegate.checkSignatures(uid1, uid2);
    }

    @Nullable
    @Override
    public String[] getPackagesForUid(int uid) {
        return delegate.getPackagesForUid(uid);
    }

    @Nullable
    @Override
    public String getNameForUid(int uid) {
        return delegate.getNameForUid(uid);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return delegate.getInstalledApplications(flags);
    }

    /**
     * From here through the cookie methods no call reaches the delegate: instant-app checks give
     * false, the cookie size limit is 0 and the cookie is a fresh empty array on each call.
     */
    @Override
    public boolean isInstantApp() {
        return false;
    }

    @Override
    public boolean isInstantApp(String s) {
        return false;
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return 0;
    }

    @NonNull
    @Override
    public byte[] getInstantAppCookie() {
        // A new zero-length array per call, so a caller that writes into it cannot affect later
        // results.
        return new byte[0];
    }

    /**
     * Clearing does nothing; with the getter above always returning empty, the visible result is
     * consistent either way.
     */
    @Override
    public void clearInstantAppCookie() {

    }

    /**
     * The supplied bytes are ignored and never stored, so a later getInstantAppCookie still
     * returns an empty array.
     */
    @Override
    public void updateInstantAppCookie(@Nullable byte[] bytes) {

    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return delegate.getSystemSharedLibraryNames();
    }

    @NonNull
    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int i) {
        // Answered locally: callers receive null for any argument, not a list from the delegate.
        return null;
    }

    @Nullable
    @Override
    public ChangedPackages getChangedPackages(int i) {
        // Always null here, whatever sequence number is passed, without asking the delegate.
        return null;
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return delegate.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(String name) {
        return delegate.hasSystemFeature(name);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean hasSystemFeature(String name, int version) {
        // Forwards the versioned feature query; the plain-name overload above takes the same route
        // without a version.
        return delegate.hasSystemFeature(name, version);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        return delegate.resolveActivity(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int intent1) {
        // Both arguments pass through unchanged in order; the returned list is the delegate's own
        // object.
        return delegate.queryIntentActivities(intent, intent1);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(@Nullable ComponentName caller
            , @Nullable Intent[] specifics, Intent intent, int intent1) {
        // Caller and specifics may be null and are forwarded as received, with the intent and the
        // int last, matching the delegate's parameter order.
        return delegate.queryIntentActivityOptions(caller, specifics, intent, intent1);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return delegate.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int flags) {
        return delegate.resolveService(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
        return delegate.queryIntentServices(intent, flags);
    }

    @SuppressLint("NewApi")
    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        return delegate.queryIntentContentProviders(intent, flags);
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        return delegate.resolveContentProvider(name, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        // Process name, uid and flags all go to the delegate unfiltered; the list it builds is
        // returned directly.
        return delegate.queryContentProviders(processName, uid, flags);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName name, int flags) throws NameNotFoundException {
        return delegate.getInstrumentationInfo(name, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return delegate.queryInstrumentation(targetPackage, flags);
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getDrawable(packageName, resid, appInfo);
    }

    @Override
    public Drawable getActivityIcon(ComponentName activityname) throws NameNotFoundException {
        return delegate.getActivityIcon(activityname);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return delegate.getActivityIcon(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getActivityBanner(ComponentName activityName) throws NameNotFoundException {
        return delegate.getActivityBanner(activityName);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        return delegate.getActivityBanner(intent);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return delegate.getDefaultActivityIcon();
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo info) {
        return delegate.getApplicationIcon(info);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        return delegate.getApplicationIcon(packageName);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getApplicationBanner(ApplicationInfo info) {
        return delegate.getApplicationBanner(info);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        return delegate.getApplicationBanner(packageName);
    }

    @Override
    public Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {
        return delegate.getActivityLogo(activityName);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return delegate.getActivityLogo(intent);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo info) {
        return delegate.getApplicationLogo(info);
    }

    @Override
    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        return delegate.getApplicationLogo(packageName);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getUserBadgedIcon(Drawable icon, UserHandle user) {
        return delegate.getUserBadgedIcon(icon, user);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation, int badgeDensity) {
        // The drawable, user, badge rectangle and density are passed in the same order the
        // delegate expects; the wrapper does not read or adjust the rectangle.
        return delegate.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);
    }

    @SuppressLint("NewApi")
    @Override
    public CharSequence getUserBadgedLabel(CharSequence label, UserHandle user) {
        return delegate.getUserBadgedLabel(label, user);
    }

    @Override
    public CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getText(packageName, resid, appInfo);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getXml(packageName, resid, appInfo);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return delegate.getApplicationLabel(info);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
        return delegate.getResourcesForActivity(activityName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
        return delegate.getResourcesForApplication(app);
    }

    @Override
    public Resources getResourcesForApplication(String appPackageName) throws NameNotFoundException {
        return delegate.getResourcesForApplication(appPackageName);
    }

    @SuppressLint("NewApi")
    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
        // Verification results go straight to the delegate; the id and code are not checked or
        // recorded here.
        delegate.verifyPendingInstall(id, verificationCode);
    }

    @SuppressLint("NewApi")
    @Override
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout,
                                          long millisecondsToDelay) {
        // The delay in milliseconds is forwarded as a long, so large values reach the delegate
        // without truncation.
        delegate.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @Override
    public void setInstallerPackageName(String targetPackage, String installerPackageName) {
        // Writes through to the delegate; the wrapper keeps no copy, so a later
        // getInstallerPackageName reads the delegate's state.
        delegate.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public String getInstallerPackageName(String packageName) {
        return delegate.getInstallerPackageName(packageName);
    }

    @Override
    public void addPackageToPreferred(String packageName) {
        delegate.addPackageToPreferred(packageName);
    }

    @Override
    public void removePackageFromPreferred(String packageName) {
        delegate.removePackageFromPreferred(packageName);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int flags) {
        return delegate.getPreferredPackages(flags);
    }

    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set,
                                     ComponentName activity) {
        // The filter, match value, component set and chosen activity all pass through in the
        // delegate's order with no checks.
        delegate.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {
        delegate.clearPackagePreferredActivities(packageName);
    }

    @Override
    public int getPreferredActivities(@NonNull List<IntentFilter> outFilters
            , @NonNull List<ComponentName> outActivities, String packageName) {
        // The delegate fills the two caller-owned lists; the int returned is its count, and both
        // lists must be non-null on entry for that to work.
        return delegate.getPreferredActivities(outFilters, outActivities, packageName);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        // The new state and flags are forwarded untouched, so getComponentEnabledSetting
        // afterwards reflects whatever the delegate stored.
        delegate.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return delegate.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        delegate.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        return delegate.getApplicationEnabledSetting(packageName);
    }

    @Override
    public boolean isSafeMode() {
        return delegate.isSafeMode();
    }

    /**
     * Empty body: the hint is dropped and the delegate never sees it.
     */
    @Override
    public void setApplicationCategoryHint(@NonNull String packageName, int categoryHint) {

    }

    @Override
    public boolean canRequestPackageInstalls() {
        // Fixed answer of false, independent of the delegate and of any permission the app holds.
        return false;
    }

    @SuppressLint("NewApi")
    @NonNull
    @Override
    public PackageInstaller getPackageInstaller() {
        // The installer object is the delegate's own, so sessions opened through it are not routed
        // back through this wrapper.
        return delegate.getPackageInstaller();
    }

    @Override
    public void registerDexModule(@NonNull String dexModulePath, @Nullable DexModuleRegisterCallback callback) {
        // Path and callback are handed over as given; any callback result comes from the delegate,
        // not from this class.
        delegate.registerDexModule(dexModulePath, callback);
    }
}
