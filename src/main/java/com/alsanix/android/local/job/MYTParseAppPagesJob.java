/*
 * Scans the root of the app's assets for files whose names start with "app_page_" and parses each
 * with the shared XML mapper. Only pages whose app id matches the app data already on the
 * application model are kept. The kept pages are sorted and stored as a single page group under
 * the primary language. App data must be loaded first: with none set, the job ends in the catch
 * and returns false.
 */
package com.alsanix.android.local.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTAppPage;
import com.alsanix.android.eo.object.MYTAppPageParent;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

import org.simpleframework.xml.core.Persister;

public class MYTParseAppPagesJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean>
{
	@Override
	public Boolean execute(Context context, Bundle args, Handler taskHandler, JSAStoppableProcess stoppableProcess) throws Exception
	{
		boolean success = false;

		InputStream inputStream = null;
		Persister mapper = MYTApplication.getXmlMapper();
		MYTAppData appData = MYTApplication.getApplicationModel().getAppData();
		try
		{
			MYTAppPage appPage = null;
			ArrayList<MYTAppPage> appPages = new ArrayList<MYTAppPage>();

			// Listing "" returns only top-level asset entries, so page files inside subfolders are
			// never seen.
			String[] assetFileNames = context.getAssets().list("");
			for (String assetFileName : assetFileNames)
			{
				if (assetFileName.startsWith("app_page_"))
				{
					inputStream = context.getAssets().open(assetFileName);
					appPage = mapper.read(MYTAppPage.class, inputStream, false);
					// Each stream is closed and cleared right after its parse, so the finally
					// block only closes a stream left open by a parse that threw.
					inputStream.close();
					inputStream = null;

					if (appPage.mAppId.equals(appData.mAppId))
					{
						appPages.add(appPage);
					}
				}
			}

			// Sorting relies on MYTAppPage's natural ordering; the pages are stored as the
			// primary language's.
			Collections.sort(appPages);
			// The list holds exactly one parent, so this job never sets pages for any language
			// other than the primary one.
			MYTApplication.getApplicationModel().setAppPages(Collections.singletonList(new MYTAppPageParent(appData.mPrimaryLanguage, appPages)));

			success = true;
		}
		catch (Exception e)
		{
			Log.e("MYT", "Error parsing app page file from assets.", e);
			MYTRaygunUtil.sendException(e);
		}
		finally
		{
			if (inputStream != null)
			{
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
