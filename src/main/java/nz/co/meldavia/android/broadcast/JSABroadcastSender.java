package nz.co.meldavia.android.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends app-local broadcasts (LocalBroadcastManager); receivers register with the same manager.
 */
public final class JSABroadcastSender {

    private JSABroadcastSender() {
    }

    /**
     * Sends an intent with the given action and no extras. Safe to call from any thread.
     */
    public static void sendBroadcast(Context context, String action) {
        // Only receivers registered with this process's LocalBroadcastManager get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
