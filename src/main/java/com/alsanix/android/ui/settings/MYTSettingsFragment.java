/*
 * Builds a settings screen from R.xml.settings with a check-for-updates action, analytics events
 * for text-size and language changes, and a language list built at run time. Preference changes
 * are heard only between onResume and onPause, and application-model events only between onStart
 * and onStop, where an app-data-loaded event rebuilds the list. updateView merges the fixed menu
 * language codes with those the app data supports. It then either removes the language preference
 * when the app data forces a language or fills it with names and codes. Choosing a language
 * applies it and restarts the settings activity.
 */
package com.alsanix.android.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.core.MYTConstants;
import com.alsanix.android.ui.MYTSettingsActivity;
import com.alsanix.android.ui.MYTSplashActivity;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;
import com.alsanix.android.util.MYTUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

public class MYTSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, JSAOnEventListener<JSAPropertyChangeEvent>
{
	/**
	 * These two lists run in parallel: the name at index i labels the code at index i, so the
	 * names resource must have one entry per code in SUPPORTED_LANGUAGE_CODES, in the same order.
	 */
	private ArrayList<String> mSupportedLanguageCodes = new ArrayList<String>();
	private ArrayList<String> mSupportedLanguageNames = new ArrayList<String>();
	
	public static MYTSettingsFragment newInstance() {
	    Bundle args = new Bundle();

	    MYTSettingsFragment fragment = new MYTSettingsFragment();
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		addPreferencesFromResource(R.xml.settings);		
		
		Preference checkForUpdatePreference = findPreference("check_for_updates");
		// Checks run in order: no network, then a collection download in progress, then collection
		// items being parsed, and the first that holds shows its toast. Only when none holds is
		// the analytics event sent and the splash activity started for updates; returning true
		// marks the click as handled.
		checkForUpdatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				if (!JSANetworkUtil.isNetworkConnected(getActivity()))
		        {
		        	Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		        }
				else if(MYTApplication.getApplicationModel().isDownloadingCollections())
				{
					Toast.makeText(getActivity(), getString(R.string.collection_updates_downloading), Toast.LENGTH_SHORT).show();
				}
				else if(MYTApplication.getApplicationModel().isParsingCollectionItems())
				{
					Toast.makeText(getActivity(), getString(R.string.collections_being_loaded), Toast.LENGTH_SHORT).show();
				}
		        else
		        {
		        	sendGAEvent(MYTGoogleAnalyticsUtil.SETTINGS_CHECK_UPDATES_ACTION, MYTGoogleAnalyticsUtil.SETTINGS_CHECK_UPDATES_LABEL, 0);
		        	MYTSplashActivity.startActivityForUpdates(getActivity());
		        }
				return true;
			}
		});
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}	
		
	@Override
	public void onPause()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	@Override 
	public void onStart()
	{
		super.onStart();		
		// Registering and then calling updateView at once makes the list reflect app data that was
		// loaded before this fragment started listening.
		MYTApplication.getApplicationModel().registerListener(this);
		updateView();	
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MYTApplication.getApplicationModel().unregisterListener(this);
	}
	
	//***************************************************************
	//PRIVATE - UI
	//***************************************************************
	
	private void updateView()
	{
		// Both lists are emptied because updateView runs on every onStart and on each app-data
		// event; otherwise codes and names would pile up.
		mSupportedLanguageCodes.clear();
		mSupportedLanguageNames.clear();
		
		//Assemble the languages supported by the menu first
		String[] menuCodes = MYTConstants.SUPPORTED_LANGUAGE_CODES;
		mSupportedLanguageCodes.addAll(Arrays.asList(menuCodes));
		
		String[] menuNames = this.getResources().getStringArray(R.array.supported_language_names);
		mSupportedLanguageNames.addAll(Arrays.asList(menuNames));
		
		//Then reload the info pages to determine supported languages
		if(MYTApplication.getApplicationModel().getAppData() != null)
		{
			List<String> infoPagesCodes = MYTApplication.getApplicationModel().getAppData().getSupportedLanguages();
			// Each app-data code not already listed is appended, with its name taken from Locale.
			// For example, menu codes en and fr plus app-data codes fr and de add only de, named
			// in the default locale's language, such as German on an English device.
			for(String infoPagesCode : infoPagesCodes)
			{
				boolean duplicateFound = false;
				for(String supportedLanguageCode : mSupportedLanguageCodes)
				{
					if(supportedLanguageCode.equals(infoPagesCode))
					{
						duplicateFound = true;
					}
				}
				
				if(!duplicateFound)
				{
					mSupportedLanguageCodes.add(infoPagesCode);
					Locale locale = new Locale(infoPagesCode);
					mSupportedLanguageNames.add(locale.getDisplayLanguage());
				}
			}
		}
		
		// A non-empty forced language removes the language choice entirely; otherwise the
		// preference is filled from the merged lists.
		if(MYTApplication.getApplicationModel().getAppData() != null && !TextUtils.isEmpty(MYTApplication.getApplicationModel().getAppData().mForcedLanguage))
		{
			removeLanguagePreference();
		}
		else
		{
			setLanguageListPreferenceData();
		}
	}

	@Override
	public void onEvent(JSAPropertyChangeEvent event)
	{
		// Only the app-data-loaded property triggers a rebuild; other property changes are
		// ignored.
		switch(event.getPropertyName())
		{
			case MYTApplicationModel.EVENT_APP_DATA_LOADED:
			{
				updateView();
				break;
			}
		}
	}
	
	//***************************************************************
	//PUBLIC - EVENTS
	//***************************************************************
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{	
		if(key.equals("text_size_preference"))
		{
			// The value is stored as a string and parsed here; a non-numeric value would throw
			// NumberFormatException.
			String selectedSizeIndex = sharedPreferences.getString(key, String.valueOf(R.integer.normal_text));
			int sizeId = Integer.parseInt(selectedSizeIndex);
			long value = calculateTextSize(sizeId);
			
			sendGAEvent(MYTGoogleAnalyticsUtil.SETTINGS_TEXTSIZE_ACTION, MYTGoogleAnalyticsUtil.SETTINGS_TEXTSIZE_LABEL, value);
		}
		else if(key.equals(MYTApplicationModel.LANGUAGE_PREF))
		{
			sendGAEvent(MYTGoogleAnalyticsUtil.SETTINGS_LANGUAGE_ACTION, MYTGoogleAnalyticsUtil.SETTINGS_LANGUAGE_LABEL, 0);
			MYTUtil.setAppLanguage();
			restartActivity();
		}
	}
	
	private void sendGAEvent(String action, String label, long value)
	{
		String category = MYTGoogleAnalyticsUtil.SETTINGS_CATEGORY;
		// The label is a format string into which the app_id string is substituted.
		MYTGoogleAnalyticsUtil.sendEvent(category, action, String.format(label, getString(R.string.app_id)), value);
	}
	
	/**
	 * Picks medium by default, or small or large when sizeId equals those integer resources, then
	 * converts that dimension from pixels to dp by dividing by screen density and truncating. For
	 * example, a 32 px size at density 2.0 gives 16.
	 */
	private long calculateTextSize(int sizeId)
	{
		//We'll set this to medium for default value
		int sizeDimenResource = R.dimen.application_text_medium;
		
		//If the size id is small
		if (sizeId == getResources().getInteger(R.integer.small_text))
		{
			sizeDimenResource = R.dimen.application_text_small;
		}
		
		//If the size id is large
		if (sizeId == getResources().getInteger(R.integer.large_text))
		{
			sizeDimenResource = R.dimen.application_text_large;
		}	
		
		long dimension = (long)getResources().getDimension(sizeDimenResource);
		
		if(MYTApplication.isDebugging())
		{
			JSALogUtil.i("text_size_preference : dimension : " + dimension);
		}
		
		dimension = (long)(getResources().getDimension(sizeDimenResource) / getResources().getDisplayMetrics().density);
		
		if(MYTApplication.isDebugging())
		{
			JSALogUtil.i("text_size_preference : dimension : density : " + dimension);
		}
		
		return dimension;
	}
	
	private void setLanguageListPreferenceData()
	{
		ListPreference listPref = (ListPreference) findPreference(MYTApplicationModel.LANGUAGE_PREF);

		String[] names = mSupportedLanguageNames.toArray(new String[mSupportedLanguageNames.size()]);
		String[] codes = mSupportedLanguageCodes.toArray(new String[mSupportedLanguageCodes.size()]);
		listPref.setEntries(names);
		listPref.setEntryValues(codes);
		
		// When the preferred code is the literal "_", the list value is set to "_" explicitly so
		// that entry is selected.
		if(MYTApplication.getApplicationModel().getPreferredLanguageCode().equals("_"))
		{
			listPref.setValue("_");
		}
	}
	
	private void restartActivity()
	{
		MYTSettingsActivity.restartActivity(getActivity());
	}

	private void removeLanguagePreference()
	{
		PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("preferenceScreen");
		ListPreference listPref = (ListPreference)findPreference(MYTApplicationModel.LANGUAGE_PREF);
		// After removal findPreference no longer finds it, so later app-data events make this a
		// no-op.
		if(listPref != null)
		{
			preferenceScreen.removePreference(listPref);
		}
	}
}
