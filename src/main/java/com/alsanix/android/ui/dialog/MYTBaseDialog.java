package com.alsanix.android.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs: no title bar, since each layout has its own header, and a window
 * widened to most of the screen unless a subclass clears mResizeDialog.
 */
public class MYTBaseDialog extends DialogFragment {

    private static final float DIALOG_WIDTH_RATIO = 0.9f;

    protected boolean mResizeDialog = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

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
}
