package nz.co.meldavia.android.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * A unit of background work. The runner hands back the bundle the job was started with (or null),
 * a Handler on the main thread and the process that runs it. An exception thrown by execute is
 * passed to handleException, whose return value becomes the result.
 */
public interface JSABackgroundJob<T> {

    T execute(Context context, Bundle bundle, Handler uiThreadHandler, JSAStoppableProcess process) throws Exception;

    /**
     * Called on the thread that ran execute, with the same bundle. Its return value takes the
     * place of execute's.
     */
    T handleException(Context context, Bundle bundle, Exception exception, Handler uiThreadHandler, JSAStoppableProcess process);

    /**
     * Base for jobs; by default an exception is logged and gives a null result.
     */
    abstract class SimpleBackgroundJob<T> implements JSABackgroundJob<T> {

        @Override
        public T handleException(Context context, Bundle bundle, Exception exception, Handler uiThreadHandler, JSAStoppableProcess process) {
            // Only the exception's toString is logged, not its stack trace.
            JSALogUtil.e(getClass().getSimpleName() + " failed: " + exception);
            return null;
        }
    }
}
