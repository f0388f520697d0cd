/*
 * Reads the bundled "app.xml" asset through the application's shared XML mapper and stores the
 * resulting app data on the application model. It returns true only when the read and the store
 * both succeed. Parse errors are logged, reported and turned into false inside execute, so
 * handleException only sees what escapes it, such as a failure while closing the stream.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.InputStream;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

import org.simpleframework.xml.core.Persister;

public class MYTParseAppDataJobOld extends JSABackgroundJob.SimpleBackgroundJob<Boolean>
{
	@Override
	public Boolean execute(Context context, Bundle args, Handler taskHandler, JSAStoppableProcess stoppableProcess) throws Exception
	{
		boolean success = false;

		InputStream inputStream = null;

		try
		{
			inputStream = context.getAssets().open("app.xml");

			Persister mapper = MYTApplication.getXmlMapper();
			// Passing false turns off strict mode in Simple XML, so elements or attributes with no
			// matching model field are skipped instead of failing the parse.
			MYTAppData appData = mapper.read(MYTAppData.class, inputStream, false);
			MYTApplication.getApplicationModel().setAppData(appData);

			success = true;
		}
		catch (Exception e)
		{
			Log.e("MYT", "Error parsing [app.xml] file from local storage.", e);
			MYTRaygunUtil.sendException(e);
		}
		finally
		{
			if (inputStream != null)
			{
				// The close sits in finally so the stream is released on both paths; an
				// IOException from it propagates out of execute.
				inputStream.close();
			}
		}

		return success;
	}

	@Override
	public Boolean handleException(Context context, Bundle args, Exception exception, Handler taskHandler, JSAStoppableProcess stoppableProcess)
	{
		MYTRaygunUtil.sendException(exception);

		return false;
	}
}
