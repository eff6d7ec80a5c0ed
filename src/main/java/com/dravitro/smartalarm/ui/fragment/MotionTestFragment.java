/*
 * Runs the motion test screen: while the fragment is resumed, each local TEST_EVENT broadcast
 * reports a motion level, which plays that level's sound and lights the matching level icons. A
 * level travels from MotionTestReceiver to onMotionTestLevel, which posts a MotionTestRunnable
 * that calls playLevelSound and then updateLevelIcons. The sounds are loaded into a SoundPool in
 * onActivityCreated and released in onDestroyView. The icons are bound in onCreateView. A host
 * activity that implements MotionTestListener is told when the test starts and stops, tied to
 * onResume and onPause.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.smartalarm.motion.MotionLevel;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.FontUtils;

import java.util.HashMap;

public class MotionTestFragment extends Fragment
{
	/**
	 * Set in onAttach only when the host implements MotionTestListener and cleared in onDetach;
	 * while it is null, start and stop notifications are skipped.
	 */
	private MotionTestListener listener;
	
	/**
	 * Keeps onTestStarted and onTestStopped paired: it is set when a start is reported and cleared
	 * when the matching stop is reported.
	 */
	private boolean testActive = false;
	
	/**
	 * Registered in onResume and unregistered in onPause, so level broadcasts reach this fragment
	 * only while it is resumed.
	 */
	private BroadcastReceiver receiver = new MotionTestReceiver(this);

	private SoundPool soundPool;
	private float volume;
	/**
	 * Maps each MotionLevel ordinal to the SoundPool sample id loaded for it; onActivityCreated
	 * fills it for every level.
	 */
	private HashMap<Integer, Integer> soundIds;
	
	private ImageView levelIcon1;
	private ImageView levelIcon2;
	private ImageView levelIcon3;
	private ImageView levelIcon4;
	private ImageView levelIcon5;
		
	private void setLevelIconActive(ImageView icon, boolean active)
	{
		icon.setImageResource(active ? R.drawable.ic_test_active : R.drawable.ic_test_norm);
	}
	
	/**
	 * Finds the sample by the level's ordinal and plays it once at equal left and right volume,
	 * with priority 1, no loop and normal rate.
	 */
	final void playLevelSound(MotionLevel level)
	{
		int soundId = soundIds.get(level.ordinal());
		soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
		
	}
	
	/**
	 * Icon k is active when the level's ordinal is at or above LEVEL_k's, so it fills like a bar
	 * meter; with the levels declared in order, LEVEL_3 lights icons 1 to 3 and leaves 4 and 5
	 * normal.
	 */
	final void updateLevelIcons(MotionLevel level)
	{
		setLevelIconActive(levelIcon1, level.ordinal() >= MotionLevel.LEVEL_1.ordinal());
		setLevelIconActive(levelIcon2, level.ordinal() >= MotionLevel.LEVEL_2.ordinal());
		setLevelIconActive(levelIcon3, level.ordinal() >= MotionLevel.LEVEL_3.ordinal());
		setLevelIconActive(levelIcon4, level.ordinal() >= MotionLevel.LEVEL_4.ordinal());
		setLevelIconActive(levelIcon5, level.ordinal() >= MotionLevel.LEVEL_5.ordinal());
	}

	public void onMotionTestLevel(MotionLevel level)
	{
		Log.d(null, "onMotionTestLevel(" + level + ")");
		// The Handler binds to the calling thread's looper, so the sound and the icon update run
		// as a later message rather than inside onReceive.
		new Handler().post(new MotionTestRunnable(this, level));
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
		
		AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		MotionLevel[] levels = MotionLevel.values();
		// At most 4 samples play at once on the music stream; each level's sample is loaded here
		// once and reused by playLevelSound.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap<Integer, Integer>();
		
		for(MotionLevel level : levels)
		{
			int soundId = soundPool.load(activity, level.getSoundResId(), 1);
			soundIds.put(level.ordinal(), soundId);
		}
		
		// Only a HomeActivity host gets the up arrow, a hidden drawer indicator, a disabled menu
		// and the test title.
		if(activity instanceof HomeActivity)
		{
			ActionBar actionBar = activity.getActionBar();
			
			if(actionBar != null)
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			
			HomeActivity host = (HomeActivity)activity;
			host.setDrawerIndicatorEnabled(false);
			host.setMenuEnabled(false);
			host.setActionBarTitle(getString(R.string.settings_test_title));
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		if(activity instanceof MotionTestListener)
		{
			listener = (MotionTestListener)activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		// Needed so that onOptionsItemSelected receives the home/up item.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		View root = inflater.inflate(R.layout.fragment_settings_test, container, false);
		
		if(root != null)
		{
			levelIcon1 = (ImageView)root.findViewById(R.id.ic_test_1);
			levelIcon2 = (ImageView)root.findViewById(R.id.ic_test_2);
			levelIcon3 = (ImageView)root.findViewById(R.id.ic_test_3);
			levelIcon4 = (ImageView)root.findViewById(R.id.ic_test_4);
			levelIcon5 = (ImageView)root.findViewById(R.id.ic_test_5);
			
			TextView infoName1 = (TextView)root.findViewById(R.id.settings_test_step_1_name);
			FontUtils.applyTypeface(infoName1, Typeface.NORMAL);
			TextView infoText1 = (TextView)root.findViewById(R.id.settings_test_step_1_info);
			FontUtils.applyTypeface(infoText1, Typeface.NORMAL);
			TextView infoName2 = (TextView)root.findViewById(R.id.settings_test_step_2_name);
			FontUtils.applyTypeface(infoName2, Typeface.NORMAL);
			TextView infoText2 = (TextView)root.findViewById(R.id.settings_test_step_2_info);
			FontUtils.applyTypeface(infoText2, Typeface.NORMAL);
		}
		
		return root;
	}
	
	@Override
	public void onDetach()
	{
		listener = null;
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		
		switch(item.getItemId())
		{
		// The up arrow acts like back, and the item counts as handled even when the fragment is
		// already detached.
		case android.R.id.home:
			Activity activity = getActivity();
			if(activity != null) activity.onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// onActivityCreated loads a new pool for each view, so each is released with its view.
		soundPool.release();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		
		// A stop is reported only after a reported start, so a host that never got onTestStarted
		// never gets a stray onTestStopped.
		if(listener != null && testActive)
		{
			testActive = false;
			listener.onTestStopped();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with exactly this action reach the receiver.
		intentFilter.addAction("com.dravitro.smartalarm.googleplay.paid.action.TEST_EVENT");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
		
		if(listener != null && !testActive)
		{
			testActive = true;
			listener.onTestStarted();
		}
	}
}
