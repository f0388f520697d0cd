/*
 * Shows a list of MYTAppPage items as information_row rows, each with the page title. The base
 * adapter builds one SectionWrapper per row from the class passed to it. The wrapper styles the
 * row once with the palette's text color, a background selector, 16 dp padding on every side and a
 * right arrow icon, so updateRow only has to set the title when a row is bound.
 */
package com.alsanix.android.ui.information;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTAppPage;
import com.alsanix.android.util.MYTColorPalette;

import java.util.List;

import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

public class MYTInformationAdapter extends JSACustomArrayAdapter<MYTAppPage, MYTInformationAdapter.SectionWrapper>
{
	public MYTInformationAdapter(Context context, List<MYTAppPage> appPages)
	{
		super(SectionWrapper.class, context, R.layout.information_row, appPages);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void updateRow(SectionWrapper wrapper, MYTAppPage object)
	{
		// Only the title changes per item; all styling was applied when the wrapper was built and
		// stays on a reused row.
		wrapper.mTextView.setText(object.mTitle);
	}

	public static class SectionWrapper extends JSACustomRowWrapper
	{
		private final TextView mTextView;
		private final ImageView mRightImageView;
		
		@SuppressWarnings("deprecation")
		public SectionWrapper(View row)
		{
			super(row);
			
			mTextView = (TextView)row.findViewById(R.id.title_textview);
			mRightImageView = (ImageView)row.findViewById(R.id.right_imageview);
			
			MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
			mTextView.setTextColor(colorPalette.getTextColor());
			row.setBackgroundDrawable(colorPalette.getDefaultBackgroundColorSelector());		
			int pixels = JSADimensionUtil.getPixelsForDips(16, MYTApplication.getContext());	
			row.setPadding(pixels, pixels, pixels, pixels);
			mRightImageView.setImageDrawable(colorPalette.getRightArrowIcon());
		}
	}
}
