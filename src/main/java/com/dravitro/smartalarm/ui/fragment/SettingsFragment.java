/*
 * Shows the settings screen: preferences inflated from XML plus a test button that asks the host
 * to start a motion test. Static helpers read the snooze and wake-up window settings, which are
 * stored as strings, and parse them to ints, treating 0 or a missing value as unset. A
 * HomeActivity host is set up with the up arrow, the drawer indicator, a disabled menu and the
 * settings title. The test request reaches the host only when it implements SettingsCallbacks.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.FontUtils;
import com.dravitro.smartalarm.util.PreferenceUtils;

public class SettingsFragment extends PreferenceFragment implements View.OnClickListener
{
	private SettingsCallbacks callbacks;
		
	/**
	 * Missing values read as "0"; for example a stored "5" returns 5, while "0" or no value
	 * returns 10. A non-numeric string makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getSnoozeDuration(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("pref_snooze_duration", "0");
		int duration = Integer.valueOf(value);
		
		if(duration == 0)
		{
			// 0 means unset; fall back to 10
			duration = 10;
		}
		
		return duration;
	}
	
	/**
	 * Same parsing as getSnoozeDuration, but an unset value returns the caller's defaultValue;
	 * getDefaultWakeUpWindow passes 10.
	 */
	public static int getWakeUpWindow(Context context, int defaultValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("pref_wake_up_window", "0");
		int duration = Integer.valueOf(value);
		
		if(duration == 0)
		{
			// 0 means unset; fall back to the caller's default
			duration = defaultValue;
		}
		
		return duration;
	}
	
	public static int getDefaultWakeUpWindow(Context context)
	{
		return getWakeUpWindow(context, 10);
	}
	
	@Override
	public void onActivityCreated(Bundle savedState)
	{
		super.onActivityCreated(savedState);

		Activity activity = getActivity();
		
		if(activity == null)
		{
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		
		if(activity instanceof HomeActivity)
		{
			ActionBar actionBar = activity.getActionBar();
			
			if(actionBar != null)
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			
			HomeActivity host = (HomeActivity)activity;
			// Unlike the motion test screen, this screen keeps the drawer indicator enabled.
			host.setDrawerIndicatorEnabled(true);
			host.setMenuEnabled(false);
			host.setActionBarTitle(getString(R.string.menu_settings));
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		if(activity instanceof SettingsCallbacks)
		{
			callbacks = (SettingsCallbacks)activity;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.action_test:
			// Does nothing unless the host implemented SettingsCallbacks when it was attached.
			if(callbacks != null) callbacks.onTestRequested();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		// Preferences are added here, before onCreateView, so the findPreference calls there find
		// their keys.
		addPreferencesFromResource(R.xml.prefs_settings);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		View root = inflater.inflate(R.layout.fragment_settings, container, false);
		
		if(root != null)
		{
			Button test = (Button)root.findViewById(R.id.action_test);
			// The fragment itself handles the click, and onClick routes it by view id.
			test.setOnClickListener(this);
			
			TextView testInfo = (TextView)root.findViewById(R.id.action_test_info);
			FontUtils.applyTypeface(testInfo, Typeface.NORMAL);
			FontUtils.applyTypeface(test, Typeface.NORMAL);
			
			PreferenceUtils.initPreference(findPreference("pref_weather_units"));
			PreferenceUtils.initPreference(findPreference("pref_snooze_duration"));
			PreferenceUtils.initPreference(findPreference("pref_wake_up_window"));
		}
		
		return root;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that a detached fragment no longer calls back into its old host.
		callbacks = null;
	}
}
