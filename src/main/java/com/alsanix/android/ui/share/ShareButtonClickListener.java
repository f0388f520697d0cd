/*
 * On each tap, asks the fragment it was built with to share the content identified by its current
 * share item's id.
 */
package com.alsanix.android.ui.share;

import android.view.View;

class ShareButtonClickListener implements View.OnClickListener 
{
	final MYTShareFragment fragment; 

	ShareButtonClickListener(MYTShareFragment frag) 
	{ 
		fragment = frag; 
	}

	@Override
	public void onClick(View v)
	{
		fragment.shareContent(fragment.mShareItem.mId);
	}
}
