package com.alsanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alsanix.android.server.MYTTestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part for the app under Robolectric: it launches the activities the app
 * starts (one task, top last), runs each service it starts on a worker thread as an
 * IntentService does, and lets the main looper run.
 */
public class MYTAppHost {
    /**
     * The task, bottom first and top last; top() reads the last entry.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mTask = new ArrayList<>();

    /** The app is run against the content server stand-in. */
    public MYTAppHost() {
        // Starts the content server before the app runs, so that the app's requests to base.url
        // reach it. The IOException is rethrown unchecked because this constructor declares none.
        try {
            MYTTestServer.get();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        return start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
    }

    /**
     * Null while the task is empty, for example after every activity has finished.
     */
    public Activity top() {
        return mTask.isEmpty() ? null : mTask.get(mTask.size() - 1).get();
    }

    /**
     * Runs what the app starts until an activity of the class is on top and nothing is left to
     * run; fails after a minute.
     */
    public <T extends Activity> T runUntil(Class<T> activityClass) {
        // The deadline is one minute of wall-clock time, so time spent sleeping and running
        // services counts toward it.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Step first, so that an activity of the class counts only once nothing is left
            // pending. An activity that starts another as soon as it opens is never returned.
            boolean busy = step();
            if (!busy && activityClass.isInstance(top())) {
                return activityClass.cast(top());
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Not reached " + activityClass.getSimpleName() + ", on top: " + top());
            }
            // Sleep only when idle, to let work on other threads post to the looper; a busy round
            // loops again at once.
            if (!busy) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Called with the top activity just before another one covers it or it is destroyed. */
    protected void onLeave(Activity activity) {
    }

    /** One round of the host's work; false when there was none. */
    private boolean step() {
        // Moves the paused main looper's clock ahead by 50 ms, which also runs messages posted
        // with delays up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Runs one service per round and then returns, so the looper runs whatever the service
        // posted before the next service or activity starts.
        Intent service = shadowOf(mApp).getNextStartedService();
        if (service != null) {
            runService(service);
            return true;
        }
        // Robolectric hands out the activities started last first.
        List<Intent> intents = new ArrayList<>();
        // Inserting at 0 reverses Robolectric's order, so the activities start in the order the
        // app started them and the last one ends up on top.
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        for (Intent intent : intents) {
            start(intent);
        }
        if (!intents.isEmpty()) {
            return true;
        }
        // Scans from the top down and finishes one activity per round, so each restarted activity
        // below gets a looper round before the next finish.
        for (int i = mTask.size() - 1; i >= 0; i--) {
            if (mTask.get(i).get().isFinishing()) {
                finish(i);
                return true;
            }
        }
        return false;
    }

    private Activity start(Intent intent) {
        // With CLEAR_TASK, every activity is finished from the top down before the new one starts.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mTask.isEmpty()) {
                finish(mTask.size() - 1);
            }
        }
        // Same order as on a device: the covered activity pauses, the new one is created and
        // resumed, and only then does the covered one stop. onLeave runs before the pause, while
        // the covered activity is still drawn.
        ActivityController<? extends Activity> below = mTask.isEmpty() ? null : mTask.get(mTask.size() - 1);
        if (below != null) {
            onLeave(below.get());
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent);
        mTask.add(controller);
        controller.setup();
        if (below != null) {
            below.stop();
        }
        return controller.get();
    }

    /**
     * Only a top activity pauses and hands over to the one below it, which is restarted and
     * resumed before the leaving one stops. An activity below the top only stops and is destroyed.
     */
    private void finish(int index) {
        ActivityController<? extends Activity> controller = mTask.remove(index);
        if (index == mTask.size()) {
            onLeave(controller.get());
            controller.pause();
            if (index > 0) {
                mTask.get(index - 1).restart().resume();
            }
        }
        controller.stop().destroy();
    }

    private void runService(final Intent intent) {
        // create() runs on the test thread. onHandleIntent is protected, so it is called by
        // reflection on a separate thread.
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(classOf(intent).asSubclass(IntentService.class), intent).create();
        final IntentService service = controller.get();
        // A one-slot array carries the error out of the anonymous Runnable.
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    onHandleIntent.setAccessible(true);
                    onHandleIntent.invoke(service, intent);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        });
        worker.start();
        try {
            // The main looper does not run while the service works; anything the service posts to
            // it runs in a later round.
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The service is destroyed even when it failed, before that failure is reported.
        controller.destroy();
        if (thrown[0] != null) {
            throw new AssertionError(intent.getComponent().getShortClassName() + " failed", thrown[0]);
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // The intent must name an explicit component; without one, getComponent() returns
            // null.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the views shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        addTexts(view, texts);
        return texts;
    }

    /** The shown view under root whose text is the text, or null. */
    public static View find(View root, CharSequence text) {
        // Compares the whole text as a String, so styling spans make no difference; views that are
        // not shown never match.
        if (root.isShown() && root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth first in child order; the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text shown under root, as a finger does: on the clickable view or list row it lies in. */
    public static void tap(View root, CharSequence text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" not shown in " + texts(root));
        }
        // Walks up from the text to the first clickable view. A list row is handled as an item
        // click on its AdapterView, with the row's position and id.
        for (; !view.isClickable(); view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static void addTexts(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the list holds only visible words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
