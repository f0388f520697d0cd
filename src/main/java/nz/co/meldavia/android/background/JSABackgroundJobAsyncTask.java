package nz.co.meldavia.android.background;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Runs a job in an AsyncTask and delivers its result to onPostExecute. It may be created on any
 * thread; the job's Handler is always on the main thread. Cancelling the task stops the job.
 */
public class JSABackgroundJobAsyncTask<T> extends AsyncTask<Void, Void, T> implements JSAStoppableProcess {

    private final JSABackgroundJob<? extends T> mJob;
    private final Context mContext;
    private final Bundle mBundle;
    /**
     * Bound to the main looper, so it posts to the UI thread whichever thread builds the task.
     */
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

    public JSABackgroundJobAsyncTask(JSABackgroundJob<? extends T> job, Context context) {
        this(job, context, null);
    }

    public JSABackgroundJobAsyncTask(JSABackgroundJob<? extends T> job, Context context, Bundle bundle) {
        mJob = job;
        // The application context keeps the running task from holding on to an activity.
        mContext = context.getApplicationContext();
        mBundle = bundle;
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return mJob.execute(mContext, mBundle, mUiThreadHandler, this);
        } catch (Exception e) {
            // Also runs on the background thread. An exception from handleException escapes
            // doInBackground.
            return mJob.handleException(mContext, mBundle, e, mUiThreadHandler, this);
        }
    }

    @Override
    public boolean isStopped() {
        // cancel(false) only sets this flag. A running execute sees it only when it polls
        // isStopped.
        return isCancelled();
    }
}
