/*
 * Abstract base for an app model with two stores. Persistent properties live in a map guarded by
 * its own lock. They are read from a private file in the constructor and, after each dispatch that
 * is not suppressed, written back by a single daemon thread through a temp file that is then
 * renamed over the old one. Each setPersistentProperty call sends a JSAPropertyChangeEvent to
 * listeners, run directly on the main thread or posted to it. Boolean, int and long shared
 * preferences go through a concurrent cache that the setters update before writing, while strings
 * are read from the preferences each time.
 */
package nz.co.meldavia.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

/**
 * Application model. Persistent properties are kept by event name and saved to a private file,
 * so they come back when the process restarts; setting one dispatches its event. Events reach the
 * listeners on the main thread. Shared preferences are read through an in-memory cache.
 */
public abstract class JSAModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG = "JSAModel";
    private static final String PROPERTIES_FILE_NAME = "jsa_model_properties.ser";

    /**
     * Guarded by synchronizing on the map itself; the save thread copies it under that lock so it
     * never serializes while a setter writes.
     */
    private final HashMap<String, Serializable> mProperties = new HashMap<>();

    private transient Context mContext;
    private transient JSACompositeEventListener<JSAPropertyChangeEvent> mListeners = new JSACompositeEventListener<>();
    private transient Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
    private transient Map<String, Object> mPreferenceCache = new ConcurrentHashMap<>();
    /**
     * True from when a save is queued until that save starts running; it merges bursts of save
     * requests into one write.
     */
    private transient AtomicBoolean mSavePending = new AtomicBoolean();
    /**
     * One daemon thread, so saves run one at a time in request order and never keep the process
     * alive.
     */
    private transient ExecutorService mSaveExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, LOG_TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public JSAModel(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Keeps the application context when there is one, so the model does not hold on to an
        // activity; otherwise uses the context as given.
        mContext = applicationContext != null ? applicationContext : context;
        // Runs inside the constructor, before subclass fields are initialised; a missing file
        // leaves the map empty.
        loadPersistentProperties();
    }

    protected Context getContext() {
        return mContext;
    }

    protected SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    // Listeners

    public void registerListener(JSAOnEventListener<JSAPropertyChangeEvent> listener) {
        mListeners.registerListener(listener);
    }

    public void unregisterListener(JSAOnEventListener<JSAPropertyChangeEvent> listener) {
        mListeners.unregisterListener(listener);
    }

    protected void dispatchEvent(String propertyName) {
        dispatchEvent(propertyName, null, false);
    }

    protected void dispatchEvent(String propertyName, Object value) {
        dispatchEvent(propertyName, value, false);
    }

    /**
     * Sends a JSAPropertyChangeEvent to the listeners on the main thread: at once when called on
     * it, else posted. Unless preventModelSave is set, the persistent properties are saved too,
     * since the objects they hold may have changed.
     */
    protected void dispatchEvent(String propertyName, Object value, boolean preventModelSave) {
        if (!preventModelSave) {
            // Saving here only queues the write; the listeners below may run before it reaches
            // disk.
            savePersistentProperties();
        }
        final JSAPropertyChangeEvent event = new JSAPropertyChangeEvent(propertyName, value);
        // Example: a call from a worker thread posts the event, so listeners run later and in post
        // order; on the main thread they run before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListeners.onEvent(event);
        } else {
            mUiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListeners.onEvent(event);
                }
            });
        }
    }

    // Persistent properties

    protected Serializable getPersistentProperty(String propertyName) {
        synchronized (mProperties) {
            return mProperties.get(propertyName);
        }
    }

    protected void setPersistentProperty(String propertyName, Serializable value) {
        synchronized (mProperties) {
            // A null value removes the property, so later reads give null and the file drops it on
            // the next save.
            if (value == null) {
                mProperties.remove(propertyName);
            } else {
                mProperties.put(propertyName, value);
            }
        }
        // Dispatch happens outside the lock, so listeners can read or set properties without
        // holding the map lock.
        dispatchEvent(propertyName, value);
    }

    private File getPropertiesFile() {
        return new File(mContext.getFilesDir(), PROPERTIES_FILE_NAME);
    }

    @SuppressWarnings("unchecked")
    private void loadPersistentProperties() {
        File file = getPropertiesFile();
        if (!file.exists()) {
            return;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                // Merges into the map rather than replacing it; any read, cast or close failure is
                // logged and the constructor still completes.
                mProperties.putAll((Map<String, Serializable>) in.readObject());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to load the model properties", e);
        }
    }

    /**
     * Saves on a background thread. Requests made while a save is queued share that save, which
     * writes the properties as they are when it runs.
     */
    private void savePersistentProperties() {
        // Only the caller that flips false to true queues a task; the others return at once and
        // rely on the queued save to pick up their change.
        if (!mSavePending.compareAndSet(false, true)) {
            return;
        }
        mSaveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared before the copy is taken, so a change made after the copy queues a new
                // save instead of being lost.
                mSavePending.set(false);
                HashMap<String, Serializable> properties;
                synchronized (mProperties) {
                    properties = new HashMap<>(mProperties);
                }
                File file = getPropertiesFile();
                // Writing to a temp file and renaming it means a failed write leaves the previous
                // file intact.
                File tempFile = new File(file.getPath() + ".tmp");
                try {
                    ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
                    try {
                        out.writeObject(properties);
                    } finally {
                        out.close();
                    }
                    if (!tempFile.renameTo(file)) {
                        Log.e(LOG_TAG, "Unable to replace " + file);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Unable to save the model properties", e);
                    tempFile.delete();
                }
            }
        });
    }

    // Shared preferences

    protected boolean getCachedBooleanSharedPreference(String key, boolean defaultValue) {
        Object value = mPreferenceCache.get(key);
        // The instanceof check treats a missing entry and an entry of another type alike: both
        // reread the preference and replace the cached value.
        if (!(value instanceof Boolean)) {
            value = getSharedPreferences().getBoolean(key, defaultValue);
            mPreferenceCache.put(key, value);
        }
        return (Boolean) value;
    }

    protected int getCachedIntSharedPreference(String key, int defaultValue) {
        Object value = mPreferenceCache.get(key);
        if (!(value instanceof Integer)) {
            value = getSharedPreferences().getInt(key, defaultValue);
            mPreferenceCache.put(key, value);
        }
        return (Integer) value;
    }

    protected long getCachedLongSharedPreference(String key, long defaultValue) {
        Object value = mPreferenceCache.get(key);
        if (!(value instanceof Long)) {
            value = getSharedPreferences().getLong(key, defaultValue);
            mPreferenceCache.put(key, value);
        }
        return (Long) value;
    }

    /**
     * Not cached, as other writers (such as a preference screen) may change the value.
     */
    protected String getStringSharedPreference(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    protected void setSharedPreference(String key, boolean value) {
        // The cache is updated before the asynchronous apply(), so the cached getters see the new
        // value at once.
        mPreferenceCache.put(key, value);
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    protected void setSharedPreference(String key, int value) {
        mPreferenceCache.put(key, value);
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    protected void setSharedPreference(String key, long value) {
        mPreferenceCache.put(key, value);
        getSharedPreferences().edit().putLong(key, value).apply();
    }
}
