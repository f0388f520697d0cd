/*
 * Callback that receives one event of type E per call.
 */
package nz.co.meldavia.android.event;

public interface JSAOnEventListener<E> {

    void onEvent(E event);
}
