package nz.co.meldavia.android.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each event on to its registered listeners, in registration order. A listener is held
 * once, however often it registers.
 */
public class JSACompositeEventListener<E> implements JSAOnEventListener<E> {

    /**
     * Copy-on-write, so a listener may register or unregister listeners, itself included, from
     * within onEvent without disturbing the loop in progress.
     */
    private final CopyOnWriteArrayList<JSAOnEventListener<E>> mListeners = new CopyOnWriteArrayList<>();

    public boolean registerListener(JSAOnEventListener<E> listener) {
        return mListeners.addIfAbsent(listener);
    }

    public boolean unregisterListener(JSAOnEventListener<E> listener) {
        return mListeners.remove(listener);
    }

    @Override
    public void onEvent(E event) {
        for (JSAOnEventListener<E> listener : mListeners) {
            listener.onEvent(event);
        }
    }
}
