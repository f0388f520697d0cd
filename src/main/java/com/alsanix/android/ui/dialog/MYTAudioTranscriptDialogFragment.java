/*
 * Shows a tour stop's audio transcript in a dialog styled with the tour's colour palette and the
 * user's chosen text size. newInstance stores the stop in the fragment arguments and onCreate
 * reads it back. onCreateView finds the views and onActivityCreated marks them ready. onStart then
 * calls updateView, which fills and styles the views only after both steps have run.
 */
package com.alsanix.android.ui.dialog;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.util.MYTColorPalette;

public class MYTAudioTranscriptDialogFragment extends MYTBaseDialog {

    private static final String TOURSTOP_EXTRA = "tourstop_extra";

    private MYTTourStop mTourStop;

    private FragmentListener mFragmentListener;
    private boolean mViewsInitialised;

    private LinearLayout mParentContainer;
    private TextView mHeaderTextView;
    private TextView mTextView;

    public static MYTAudioTranscriptDialogFragment newInstance(MYTTourStop tourStop) {
        final Bundle bundle = new Bundle();
        final MYTAudioTranscriptDialogFragment fragment = new MYTAudioTranscriptDialogFragment();
        bundle.putParcelable(TOURSTOP_EXTRA, tourStop);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tourstop_audiotranscript_fragment, container, false);
        mParentContainer = (LinearLayout) view.findViewById(R.id.parent_container);
        mHeaderTextView = (TextView) view.findViewById(R.id.transcript_header_textview);
        mTextView = (TextView) view.findViewById(R.id.transcript_body_textview);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTourStop = getArguments().getParcelable(TOURSTOP_EXTRA);
        // Retaining the instance keeps mTourStop and the view flag across configuration changes
        // instead of rebuilding the fragment.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is optional: an activity that doesn't implement FragmentListener just
        // leaves it null.
        if (getActivity() instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) getActivity();
        }
        mViewsInitialised = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateView();
    }

    private void updateView() {
        // Skips everything until the fragment is attached and onActivityCreated has set
        // mViewsInitialised, so the view fields assigned in onCreateView are in place first.
        if (isAdded() && mViewsInitialised) {
            MYTColorPalette tourColorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
            // With no tour palette the layout's own colours stay.
            if (tourColorPalette != null) {
                mTextView.setTextColor(tourColorPalette.getTextColor());
                mHeaderTextView.setTextColor(tourColorPalette.getTextColor());
                mParentContainer.setBackgroundColor(tourColorPalette.getBackgroundColor());
            }

            mTextView.setText(mTourStop.getAudioTranscript());

            // The preference holds the size as a string, and Integer.valueOf throws
            // NumberFormatException if it isn't a decimal integer. A value matching neither
            // small_text nor large_text keeps the medium dimension.
            final Integer textSize = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MYTApplication.getContext()).
                    getString("text_size_preference", String.valueOf(R.integer.normal_text)));
            int normalTextSizeID = R.dimen.application_text_medium;
            // The Integer is unboxed here, so this compares values, not references.
            if (textSize == getResources().getInteger(R.integer.small_text)) {
                normalTextSizeID = R.dimen.application_text_small;
            } else if (textSize == getResources().getInteger(R.integer.large_text)) {
                normalTextSizeID = R.dimen.application_text_large;
            }
            // getDimension returns pixels and setTextSize expects sp, so dividing by density
            // undoes the scaling: an 18dp dimension on a density-2.0 screen gives 36px, and 36 / 2
            // sets 18.
            mTextView.setTextSize(getResources().getDimension(normalTextSizeID) / getResources().getDisplayMetrics().density);
        }
    }

    public interface FragmentListener {

    }
}
