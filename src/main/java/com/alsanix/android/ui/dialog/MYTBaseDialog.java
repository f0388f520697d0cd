package com.alsanix.android.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.util.MYTColorPalette;

/**
 * Base of the app's dialogs: no title bar, since each layout has its own header, and a window
 * widened to most of the screen unless a subclass clears mResizeDialog.
 */
public class MYTBaseDialog extends DialogFragment {

    /**
     * For example, a 1080 px wide screen gives a 972 px wide dialog.
     */
    private static final float DIALOG_WIDTH_RATIO = 0.9f;

    protected boolean mResizeDialog = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style only counts before the dialog is created, hence onCreate. Theme 0 keeps the
        // default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog or its window can be null, for instance when the fragment is not shown as a
        // dialog.
        if (mResizeDialog && getDialog() != null && getDialog().getWindow() != null) {
            int width = (int) (getResources().getDisplayMetrics().widthPixels * DIALOG_WIDTH_RATIO);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise be dismissed for good when its activity is recreated.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Heads a list dialog's map_tour_selection_dialog view with the given title, colours it from
     * the palette and returns its list.
     */
    protected ListView setUpList(final int titleResId, final MYTColorPalette colorPalette) {
        // Needs the inflated view, so call this only from onActivityCreated or later. The layout
        // must hold all four ids used here.
        View view = getView();
        TextView headerTextView = (TextView) view.findViewById(R.id.title_textview);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        headerTextView.setText(titleResId);
        view.findViewById(R.id.parent_container).setBackgroundColor(colorPalette.getBackgroundColor());
        headerTextView.setTextColor(colorPalette.getTextColor());
        view.findViewById(R.id.titleDivider).setBackgroundColor(colorPalette.getDividerColor());
        listView.setDivider(colorPalette.getDividerStyle());
        // setDivider takes the drawable's own height, so the 1 px height must come after it.
        listView.setDividerHeight(1);
        return listView;
    }
}
