/*
 * Forwards every tap to the listener of the fragment it was built with, asking it to take a camera
 * picture.
 */
package com.alsanix.android.ui.share;

import android.view.View;

class CameraButtonClickListener implements View.OnClickListener 
{
	final MYTShareFragment fragment; 

	CameraButtonClickListener(MYTShareFragment frag) 
	{ 
		fragment = frag; 
	}

	@Override
	public void onClick(View v)
	{
		fragment.mFragmentListener.takeCameraPicture();
	}
}
