/*
 * Builds the app-wide model once in onCreate and keeps the version code seen on the previous start
 * in default shared preferences, so that a subclass can react to an upgrade. Subclasses switch
 * features on by overriding the protected hooks, whose defaults do nothing or return false, null
 * or 0. In debuggable builds, the lifecycle callbacks may swap in a freshly built model as
 * activities are created, and getModel returns whichever model was built last.
 */
package nz.co.meldavia.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.util.JSAApplicationUtil;

/**
 * Application base. onCreate sets the debug proxy (debug builds only), builds the model, calls
 * initialiseApplication and then checks for an upgrade: onUpgrade gets the version code stored on
 * the last start, or -1 when none was stored, and the current one.
 */
public abstract class JSAApplication extends Application {

    private static final String VERSION_CODE_PREF = "jsa_application_version_code";

    private JSAModel mModel;
    /**
     * Read from the manifest flags at the start of onCreate, so isDebug returns false until then.
     */
    private boolean mIsDebug;

    @Override
    public void onCreate() {
        super.onCreate();

        mIsDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // A subclass has to override isDebugProxy, getDebugProxyHost and getDebugProxyHostPort
        // together; the same host and port are used for both HTTP and HTTPS.
        if (isDebug() && isDebugProxy()) {
            String port = String.valueOf(getDebugProxyHostPort());
            System.setProperty("http.proxyHost", getDebugProxyHost());
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", getDebugProxyHost());
            System.setProperty("https.proxyPort", port);
        }

        // Built before initialiseApplication, so subclass setup can already use getModel.
        mModel = constructModel();

        if (isDebug()) {
            registerActivityLifecycleCallbacks(new ActivityCreationCallbacks());
        }

        initialiseApplication();

        if (isCheckOnUpgrade()) {
            PackageInfo packageInfo = JSAApplicationUtil.getAppPackageInfo(this);
            if (packageInfo != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // A fresh install reads -1. With version code 12, -1 < 12 calls onUpgrade(-1, 12);
                // on the next start 12 < 12 is false and nothing is called.
                int oldVersion = preferences.getInt(VERSION_CODE_PREF, -1);
                if (oldVersion < packageInfo.versionCode) {
                    onUpgrade(oldVersion, packageInfo.versionCode);
                }
                // Written on every checked start, so after a downgrade the lower code is stored
                // and becomes the base of the next comparison.
                preferences.edit().putInt(VERSION_CODE_PREF, packageInfo.versionCode).apply();
            }
        }
    }

    protected abstract JSAModel constructModel();

    public JSAModel getModel() {
        return mModel;
    }

    /**
     * True when the app is built debuggable.
     */
    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isDebugProxy() {
        return false;
    }

    protected String getDebugProxyHost() {
        return null;
    }

    protected int getDebugProxyHostPort() {
        return 0;
    }

    /**
     * Debug builds only: returning true rebuilds the model, from its saved properties, when the
     * activity is created.
     */
    protected boolean onDebugRegisterActivityCreationReloadModel(Activity activity) {
        return false;
    }

    protected void initialiseApplication() {
    }

    protected boolean isCheckOnUpgrade() {
        return false;
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    private class ActivityCreationCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (onDebugRegisterActivityCreationReloadModel(activity)) {
                // Only the field is replaced: code still holding the previous model keeps using
                // it.
                mModel = constructModel();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
