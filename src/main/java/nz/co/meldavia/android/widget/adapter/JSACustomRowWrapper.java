package nz.co.meldavia.android.widget.adapter;

import android.view.View;

/**
 * Holds a row view of a JSACustomArrayAdapter; subclasses look up the row's child views. A
 * subclass needs a public constructor taking the row View.
 */
public class JSACustomRowWrapper {

    /**
     * The row this wrapper was created for; the adapter stores the wrapper as the row's tag.
     */
    private final View mRow;

    public JSACustomRowWrapper(View row) {
        mRow = row;
    }

    public View getRow() {
        return mRow;
    }
}
