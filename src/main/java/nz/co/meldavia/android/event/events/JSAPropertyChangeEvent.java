package nz.co.meldavia.android.event.events;

/**
 * Tells listeners that a model property changed; the name is the property's event name.
 */
public class JSAPropertyChangeEvent {

    private final String mPropertyName;
    /**
     * May be null, as when a persistent property was removed or the event carries no value.
     */
    private final Object mValue;

    public JSAPropertyChangeEvent(String propertyName, Object value) {
        mPropertyName = propertyName;
        mValue = value;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "JSAPropertyChangeEvent[" + mPropertyName + " = " + mValue + "]";
    }
}
