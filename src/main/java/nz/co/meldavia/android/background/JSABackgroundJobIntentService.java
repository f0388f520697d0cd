package nz.co.meldavia.android.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * An IntentService that runs one job per start request, on its worker thread, with the bundle
 * given to startService. The job is either one instance for every request, or a class of which a
 * fresh instance runs each request. The service counts as stopped once it is destroyed.
 */
public abstract class JSABackgroundJobIntentService extends IntentService implements JSAStoppableProcess {

    private final JSABackgroundJob<?> mJob;
    private final Class<? extends JSABackgroundJob<?>> mJobClass;
    private final long mDelayMillis;
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile: onDestroy sets it on the main thread while a job may read it on the worker thread.
     */
    private volatile boolean mStopped;

    /**
     * @param threadGroupsCount jobs run one at a time on the service's worker thread.
     * @param delayMillis the worker waits this long before it runs each job.
     */
    public JSABackgroundJobIntentService(JSABackgroundJob<?> job, int threadGroupsCount, long delayMillis) {
        // The job's class name becomes the worker thread's name.
        super(job.getClass().getSimpleName());
        mJob = job;
        mJobClass = null;
        mDelayMillis = delayMillis;
    }

    public JSABackgroundJobIntentService(Class<? extends JSABackgroundJob<?>> jobClass, int threadGroupsCount, long delayMillis) {
        super(jobClass.getSimpleName());
        mJob = null;
        mJobClass = jobClass;
        mDelayMillis = delayMillis;
    }

    public static void startService(Context context, Class<? extends JSABackgroundJobIntentService> serviceClass) {
        startService(context, serviceClass, null);
    }

    public static void startService(Context context, Class<? extends JSABackgroundJobIntentService> serviceClass, Bundle bundle) {
        Intent intent = new Intent(context, serviceClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system can restart the service with a null intent; there is no request to run.
        if (intent == null) {
            return;
        }
        if (mDelayMillis > 0) {
            // Sleeps on the single worker thread, so queued requests wait behind it.
            SystemClock.sleep(mDelayMillis);
        }
        JSABackgroundJob<?> job = mJob;
        if (job == null) {
            try {
                // The job class needs a no-argument constructor. Each request gets a fresh
                // instance, so no state carries over between requests.
                job = mJobClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Propagates out of the worker thread; the request is not retried.
                throw new IllegalStateException("Unable to create job " + mJobClass.getName(), e);
            }
        }
        Context context = getApplicationContext();
        // null when startService was given no bundle.
        Bundle bundle = intent.getExtras();
        try {
            job.execute(context, bundle, mUiThreadHandler, this);
        } catch (Exception e) {
            // The result of either call is discarded.
            job.handleException(context, bundle, e, mUiThreadHandler, this);
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so a job still running sees the service as stopped.
        mStopped = true;
        super.onDestroy();
    }

    @Override
    public boolean isStopped() {
        return mStopped;
    }
}
