/*
 * Drives the navigation drawer and the switching between screens. Each screen has an integer id.
 * selectItem turns an id into a new fragment and tag through createFragment and getFragmentTag and
 * hands them to the FragmentSwitcher given to setListener; when the id is already current, it asks
 * that switcher to reselect instead. selectedId, arguments and selectedAlarm hold the current
 * screen, its Bundle and the last alarm seen. saveState writes them to the instance-state Bundle
 * and the constructor reads them back. The show methods and the drawer item clicks all end in
 * selectItem, and showAlarmByState chooses a screen from an alarm's state.
 */
package com.dravitro.smartalarm.ui.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.fragment.AlarmAlertFragment;
import com.dravitro.smartalarm.ui.fragment.AlarmPagerFragment;
import com.dravitro.smartalarm.ui.fragment.CustomSleepModeFragment;
import com.dravitro.smartalarm.ui.fragment.HelpMenuFragment;
import com.dravitro.smartalarm.ui.fragment.MotionTestFragment;
import com.dravitro.smartalarm.ui.fragment.MusicFragment;
import com.dravitro.smartalarm.ui.fragment.MusicTrackListFragment;
import com.dravitro.smartalarm.ui.fragment.PromoPagerFragment;
import com.dravitro.smartalarm.ui.fragment.SettingsFragment;
import com.dravitro.smartalarm.ui.fragment.SleepCyclesHelpFragment;
import com.dravitro.smartalarm.ui.fragment.SleepModeListFragment;
import com.dravitro.smartalarm.ui.fragment.SleepQualityHelpFragment;
import com.dravitro.smartalarm.ui.fragment.SleepRecordFragment;
import com.dravitro.smartalarm.ui.fragment.StatisticsDayFragment;
import com.dravitro.smartalarm.ui.fragment.StatisticsOverviewFragment;
import com.dravitro.smartalarm.ui.fragment.TutorialPagerFragment;
import com.dravitro.smartalarm.ui.fragment.WatchPagerFragment;
import com.dravitro.smartalarm.ui.fragment.WeatherListFragment;
import com.dravitro.smartalarm.util.FontUtils;

public class DrawerNavigator implements View.OnClickListener {


    /**
     * Screen ids. The MENU_ ids other than MENU_SUPPORT are drawer sections (see
     * isPrimarySection), and the FRAGMENT_ ids are screens opened from inside a section.
     * MENU_SUPPORT has no fragment; selectItem handles it before createFragment is reached. The
     * values are stored in the saved state, so renumbering one changes which screen a restored
     * Bundle means.
     */
    public static final int MENU_ALARM = 0;
    public static final int MENU_MUSIC = 1;
    public static final int MENU_STATISTICS =  2;
    public static final int MENU_SETTINGS = 3;
    public static final int MENU_PROMO = 4;
    public static final int MENU_SUPPORT = 5;
    public static final int FRAGMENT_SLEEP_MODE = 6;
    public static final int FRAGMENT_CUSTOM_SLEEP_MODE = 7;
    public static final int FRAGMENT_STATISTICS_DAY = 8;
    public static final int FRAGMENT_TRACK_PICKER = 9;
    public static final int FRAGMENT_SETTINGS_TEST = 10;
    public static final int FRAGMENT_WEATHER_LIST = 11;
    public static final int FRAGMENT_WATCH = 12;
    public static final int FRAGMENT_SLEEP_RECORD = 13;
    public static final int FRAGMENT_ALERT = 14;
    public static final int MENU_HELP = 15;
    public static final int FRAGMENT_TUTORIAL = 16;
    public static final int FRAGMENT_SLEEP_QUALITY_HELP = 17;
    public static final int FRAGMENT_SLEEP_CYCLES_HELP = 18;

    /**
     * Drawer items. Only musicItem may be missing from the layout, and it is null-checked wherever
     * it is used.
     */
    private final TextView alarmItem;
    private final TextView musicItem;
    private final TextView statisticsItem;
    private final TextView settingsItem;
    private final TextView promoItem;
    private final TextView helpItem;
    private final TextView supportItem;
    private final FragmentManager fragmentManager;
    private final DrawerLayoutWrapper drawerLayout;
    private final ActionBarDrawerToggle drawerToggle;
    private final BackNavigator backNavigator;
    /**
     * Null until setListener is called. While it is null, selectItem still records the new id but
     * creates no fragment.
     */
    private FragmentSwitcher listener;
    /**
     * -1 means nothing is chosen yet. selectMenuForFragment ignores it, and showAlarmByState maps
     * it to MENU_ALARM.
     */
    private int selectedId = -1;
    /**
     * The Bundle from the last selectItem call. showAlarmByState reuses it to show the current
     * screen again, and it is kept across recreation.
     */
    private Bundle arguments;
    /**
     * The last alarm set by onAlarmSelected or by a non-null showAlarmByState call. Back from the
     * custom sleep mode and weather screens depends on it.
     */
    private Alarm selectedAlarm;

    public DrawerNavigator(Activity activity, Bundle savedInstanceState) {
        // get views
        alarmItem = (TextView) activity.findViewById(R.id.menu_alarm);
        musicItem = (TextView) activity.findViewById(R.id.menu_music);
        statisticsItem  = (TextView) activity.findViewById(R.id.menu_statistics);
        settingsItem  = (TextView) activity.findViewById(R.id.menu_settings);
        promoItem  = (TextView) activity.findViewById(R.id.menu_promo);
        helpItem  = (TextView) activity.findViewById(R.id.menu_help);
        supportItem  = (TextView) activity.findViewById(R.id.menu_support);
        //apply typeface
        FontUtils.applyTypeface(alarmItem, Typeface.NORMAL);
        if (musicItem != null) {
            FontUtils.applyTypeface(musicItem, Typeface.NORMAL);
        }
        FontUtils.applyTypeface(statisticsItem, Typeface.NORMAL);
        FontUtils.applyTypeface(settingsItem, Typeface.NORMAL);
        FontUtils.applyTypeface(promoItem, Typeface.NORMAL);
        FontUtils.applyTypeface(helpItem, Typeface.NORMAL);
        FontUtils.applyTypeface(supportItem, Typeface.NORMAL);
        // get fragment manager
        fragmentManager = activity.getFragmentManager();
        // set listeners
        alarmItem.setOnClickListener(this);
        if(musicItem != null)
            musicItem.setOnClickListener(this);
        statisticsItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        promoItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        supportItem.setOnClickListener(this);
        //hide promo in the googlePaid flavor
        if ("yandexPaid".equals("googlePaid")) promoItem.setVisibility(View.GONE);
        // setup drawer
        drawerLayout = (DrawerLayoutWrapper)activity.findViewById( R.id.drawer_root );
        // Built with the drawer icon and the open and close descriptions. syncDrawerState,
        // onConfigurationChanged, onOptionsItemSelected and setDrawerIndicatorEnabled all delegate
        // to it.
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close
        );
        drawerLayout.setDrawerToggle(drawerToggle, Gravity.LEFT);
        // setup backstack navigation
        backNavigator = new BackNavigator(activity);
        // init state from savedInstance
        if( savedInstanceState != null ) {
            // These keys must match those written in saveState. If no id was saved, selectedId
            // stays -1.
            selectedId = savedInstanceState.getInt("fragment_id", selectedId);
            arguments = savedInstanceState.getBundle("fragment_arguments");
            selectedAlarm = savedInstanceState.getParcelable("alarm");
        }
        // Only restores the drawer highlight; no fragment is created here. For -1 no case matches,
        // so nothing is highlighted.
        selectMenuForFragment(selectedId);
    }

    /**
     * Builds a fresh fragment for an id. The five sections from MENU_ALARM to MENU_PROMO ignore
     * the arguments. Every other screen, MENU_HELP included, gets the Bundle, which may be null.
     * MENU_SUPPORT and unknown ids throw IllegalArgumentException.
     */
    private static Fragment createFragment(int fragmentId, Bundle arguments) {
        final Fragment result;
        switch(fragmentId) {
            case MENU_ALARM:
                result = new AlarmPagerFragment();
                break;
            case MENU_MUSIC:
                result = new MusicFragment();
                break;
            case MENU_STATISTICS:
                result = new StatisticsOverviewFragment();
                break;
            case MENU_SETTINGS:
                result =   new SettingsFragment();
                break;
            case MENU_PROMO:
                result = new PromoPagerFragment();
                break;
            case FRAGMENT_SLEEP_MODE:
                result = new SleepModeListFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_CUSTOM_SLEEP_MODE:
                result = new CustomSleepModeFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_STATISTICS_DAY:
                result = new StatisticsDayFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_TRACK_PICKER:
                result = new MusicTrackListFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_SETTINGS_TEST:
                result = new MotionTestFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_WEATHER_LIST:
                result = new WeatherListFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_WATCH:
                result = new WatchPagerFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_SLEEP_RECORD:
                result = new SleepRecordFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_ALERT:
                result = new AlarmAlertFragment();
                result.setArguments(arguments);
                break;
            case MENU_HELP:
                result = new HelpMenuFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_TUTORIAL:
                result = new TutorialPagerFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_SLEEP_QUALITY_HELP:
                result = new SleepQualityHelpFragment();
                result.setArguments(arguments);
                break;
            case FRAGMENT_SLEEP_CYCLES_HELP:
                result = new SleepCyclesHelpFragment();
                result.setArguments(arguments);
                break;
            default:
                throw new IllegalArgumentException("Unknown position: " + fragmentId);
        }
        return result;
    }

    /**
     * True for the six drawer sections that own a highlight. Selecting one of them highlights its
     * item and closes the drawer. MENU_SUPPORT is not one, because selectItem handles it
     * separately.
     */
    public static boolean isPrimarySection(int fragmentId) {
        boolean result;
        switch(fragmentId) {
            case MENU_ALARM:
            case MENU_MUSIC:
            case MENU_STATISTICS:
            case MENU_SETTINGS:
            case MENU_PROMO:
            case MENU_HELP:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Gives the tag passed to the FragmentSwitcher with each new fragment, and on reselect for the
     * current one. Ids without a tag throw, as in createFragment.
     */
    private static String getFragmentTag(int fragmentId) {
        final String result;
        switch(fragmentId) {
            case MENU_ALARM:
                result = "alarm";
                break;
            case MENU_MUSIC:
                result = "music";
                break;
            case MENU_STATISTICS:
                result = "statistics_overview_days";
                break;
            case MENU_SETTINGS:
                result = "settings";
                break;
            case MENU_PROMO:
                result = "promo";
                break;
            case FRAGMENT_SLEEP_MODE:
                result = "alarm_sleep_mode";
                break;
            case FRAGMENT_CUSTOM_SLEEP_MODE:
                result = "alarm_custom_sleep_mode";
                break;
            case FRAGMENT_STATISTICS_DAY:
                result = "statistics_overview_day";
                break;
            case FRAGMENT_TRACK_PICKER:
                result = "alarm_music_track_internal";
                break;
            case FRAGMENT_SETTINGS_TEST:
                result = "settings_test";
                break;
            case FRAGMENT_WEATHER_LIST:
                result = "weather";
                break;
            case FRAGMENT_WATCH:
                result = "watch";
                break;
            case FRAGMENT_SLEEP_RECORD:
                result = "sleep_record";
                break;
            case FRAGMENT_ALERT:
                result = "alert";
                break;
            case MENU_HELP:
                result = "help";
                break;
            case FRAGMENT_TUTORIAL:
                result = "help_tutorial";
                break;
            case FRAGMENT_SLEEP_QUALITY_HELP:
                result = "help_sleep_quality";
                break;
            case FRAGMENT_SLEEP_CYCLES_HELP:
                result = "help_sleep_cycles";
                break;
            default:
                throw new IllegalArgumentException("Unknown position: " + fragmentId);
        }
        return result;
    }

    /**
     * Support opens through the listener and leaves the current screen as it is. A new id replaces
     * selectedId and arguments and, if a listener is set, creates the fragment and switches to it.
     * An unchanged id only replaces arguments and asks the listener to reselect. Example: with
     * selectedId = MENU_ALARM, selectItem(MENU_ALARM, null) calls reselectFragment("alarm", null)
     * and creates nothing.
     */
    private void selectItem(int fragmentId, Bundle arguments) {
        Log.d(null, "selectItem(" + fragmentId + "):" + selectedId);
        if (fragmentId == MENU_SUPPORT) {
            listener.openSupport();
            // Support is not a screen, so selectedId is left unchanged and the current section is
            // highlighted again before the drawer closes.
            selectMenuForFragment(selectedId);
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        if (selectedId != fragmentId) {
            // selectedId is set before the listener check. If no listener is set yet, a later call
            // with this same id goes to the reselect branch instead of creating the fragment.
            selectedId = fragmentId;
            this.arguments = arguments;
            if (listener != null) {
                Fragment fragment = createFragment(selectedId, arguments);
                String tag = getFragmentTag(selectedId);
                listener.switchFragment(fragment, tag, arguments, shouldAddToBackStack(selectedId));
            }
            // Sub-screens keep the highlight of the section they were opened from, and the drawer
            // is left as it is.
            if (isPrimarySection(selectedId)) {
                selectMenuForFragment(selectedId);
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        } else {
            this.arguments = arguments;
            if (listener != null) {
                listener.reselectFragment(getFragmentTag(fragmentId), arguments);
            }
        }
    }

    /**
     * The watch, sleep record and alert screens each show a single alarm. When showAlarmByState
     * has no alarm, it leaves these screens for the alarm list.
     */
    private static boolean isSubScreen(int selectedId) {
        boolean isSubScreen;
        switch(selectedId) {
            case FRAGMENT_WATCH:
            case FRAGMENT_SLEEP_RECORD:
            case FRAGMENT_ALERT:
                isSubScreen = true;
                break;
            default:
                isSubScreen = false;
                break;
        }
        return isSubScreen;
    }

    /**
     * Promo and tutorial switches skip the back stack; every other screen is added to it.
     */
    private static boolean shouldAddToBackStack(int selectedId) {
        switch(selectedId) {
            case MENU_PROMO:
            case FRAGMENT_TUTORIAL:
                return false;
            default:
                return true;
        }
    }

    /**
     * Highlights the drawer item for a section id. Sub-screen ids and -1 match no case and leave
     * the highlight unchanged.
     */
    private void selectMenuForFragment(int fragmentId) {
        switch(fragmentId) {
            case MENU_ALARM:
                setMenuActivated(R.id.menu_alarm);
                break;
            case MENU_MUSIC:
                setMenuActivated(R.id.menu_music);
                break;
            case MENU_STATISTICS:
                setMenuActivated(R.id.menu_statistics);
                break;
            case MENU_SETTINGS:
                setMenuActivated(R.id.menu_settings);
                break;
            case MENU_PROMO:
                setMenuActivated(R.id.menu_promo);
                break;
            case MENU_HELP:
                setMenuActivated(R.id.menu_help);
                break;
            case MENU_SUPPORT:
                setMenuActivated(R.id.menu_support);
        }
    }

    /**
     * Activates the item with the given view id and deactivates all the others, so at most one
     * item is highlighted.
     */
    private void setMenuActivated(int viewId) {
        alarmItem.setActivated(viewId == R.id.menu_alarm);
        if(musicItem != null) musicItem.setActivated(viewId == R.id.menu_music);
        statisticsItem.setActivated(viewId == R.id.menu_statistics);
        settingsItem.setActivated(viewId == R.id.menu_settings);
        promoItem.setActivated(viewId == R.id.menu_promo);
        helpItem.setActivated(viewId == R.id.menu_help);
        supportItem.setActivated(viewId == R.id.menu_support);
    }

    /**
     * A shared alarm is shown as its sleep record.
     */
    private void showSharedAlarm(Bundle args) {
        selectItem(FRAGMENT_SLEEP_RECORD, args);
    }

    /* Public */

    public void syncDrawerState() {
        // Sets the toggle's indicator to match whether the drawer is currently open.
        drawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration config) {
        drawerToggle.onConfigurationChanged(config);
    }

    /**
     * Writes the three keys the constructor reads back; the alarm is stored as a Parcelable.
     */
    public void saveState(Bundle outState) {
        outState.putInt("fragment_id", selectedId);
        outState.putBundle("fragment_arguments", arguments);
        outState.putParcelable("alarm", selectedAlarm);
    }

    /**
     * Only records the alarm; the screen does not change.
     */
    public void onAlarmSelected(Alarm alarm) {
        Log.d(null, "onAlarmSelected(" + alarm + ")");
        selectedAlarm = alarm;
    }

    /**
     * Must be called before selectItem can create fragments or open support.
     */
    public void setListener(FragmentSwitcher listener) {
        this.listener = listener;
    }

    /**
     * For the home button with the drawer closed, onBeforeOpen runs on the wrapper before the
     * toggle handles the tap. The result is the toggle's own, which is true when it consumed the
     * item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.onBeforeOpen();
            }
        }
        return drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Handles back for sub-screens by switching to their parent screen and returns true. For the
     * drawer sections, watch, sleep record, alert and -1 it returns false, so the caller handles
     * back itself.
     */
    public boolean onBackPressed(boolean backStackEmpty) {
        Log.d(null, "onBackPressed(" + backStackEmpty + ")");
        Log.d(null, "selectedFragmentId:" + selectedId);
        boolean result = true;
        switch(selectedId) {
            case FRAGMENT_SLEEP_MODE:
                showAlarmList();
                break;
            case FRAGMENT_CUSTOM_SLEEP_MODE:
                // Back from a custom sleep mode returns to the sleep mode list of the edited alarm,
                // as the editor last wrote it.
                showSleepMode(SleepModeListFragment.createArguments(selectedAlarm));
                break;
            case FRAGMENT_STATISTICS_DAY:
                showStatistics();
                break;
            case FRAGMENT_TRACK_PICKER:
                showAlarmList();
                break;
            case FRAGMENT_SETTINGS_TEST:
                showSettings();
                break;
            case FRAGMENT_WEATHER_LIST:
                // Goes back to the screen that matches the remembered alarm's state; see
                // showAlarmByState for how that screen is chosen.
                showAlarmByState(selectedAlarm);
                break;
            case FRAGMENT_TUTORIAL:
                // backStackEmpty comes from the caller. If entries remain, back goes to the alarm
                // list; if none remain, it goes to the help menu.
                if (!backStackEmpty) {
                    showAlarmList();
                } else {
                    selectItem(MENU_HELP, null);
                }
                break;
            case FRAGMENT_SLEEP_QUALITY_HELP:
                // The help menu is selected first, and then the back navigator steps back if it
                // can.
                selectItem(MENU_HELP, null);
                if(backNavigator.canNavigateBack()) backNavigator.navigateBack();
                break;
            case FRAGMENT_SLEEP_CYCLES_HELP:
                selectItem(MENU_HELP, null);
                if(backNavigator.canNavigateBack()) backNavigator.navigateBack();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public void popBackStack() {
        backNavigator.popBackStack();
    }

    public void showSleepMode(Bundle args) {
        selectItem(FRAGMENT_SLEEP_MODE, args);
    }

    /**
     * A null alarm opens the tutorial instead of an alarm screen.
     */
    public void showAlarmDetails(Alarm alarm) {
        if(alarm != null) {
            showAlarmByState(alarm);
        } else {
            selectItem(FRAGMENT_TUTORIAL, null);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    public void showAlarmList() {
        selectItem(MENU_ALARM, null);
    }

    public void showCustomSleepMode(Bundle args) {
        selectItem(FRAGMENT_CUSTOM_SLEEP_MODE, args);
    }

    /**
     * The parameter shadows the field, and a non-null value replaces the remembered alarm. With no
     * alarm, an alarm sub-screen falls back to the alarm list, and any other screen is selected
     * again with its stored arguments. With an alarm, its state picks the screen: ENABLED or
     * SNOOZED shows the watch, FIRED the alert and SHARED the sleep record. Any other state throws
     * IllegalStateException.
     */
    public void showAlarmByState(Alarm selectedAlarm) {
        Log.d(null, "showAlarmByState(" + selectedAlarm + "):" + selectedId);
        if (selectedAlarm != null) this.selectedAlarm = selectedAlarm;
        if(selectedAlarm == null) {
            if(isSubScreen(selectedId)) showAlarmList();
            else {
                // Example: with selectedId = FRAGMENT_WEATHER_LIST this calls selectItem(11,
                // arguments). That matches selectedId, so it becomes reselectFragment("weather",
                // arguments). From -1 it opens the alarm list as a new fragment instead.
                selectItem(selectedId == -1 ? MENU_ALARM : selectedId, arguments);
            }
        } else if(selectedAlarm.state == AlarmStatus.ENABLED || selectedAlarm.state == AlarmStatus.SNOOZED) {
            showWatch(WatchPagerFragment.createArguments(selectedAlarm));
        } else if (selectedAlarm.state == AlarmStatus.FIRED) {
            showAlert(AlarmAlertFragment.createArguments(selectedAlarm));
        } else if (selectedAlarm.state == AlarmStatus.SHARED) {
            showSharedAlarm(SleepRecordFragment.createArguments(selectedAlarm));
        } else throw new IllegalStateException();
    }

    public void showMusic() {
        selectItem(MENU_MUSIC, null);
    }

    public void showStatisticsDay(Bundle args) {
        selectItem(FRAGMENT_STATISTICS_DAY, args);
    }

    public void showStatistics() {
        selectItem(MENU_STATISTICS, null);
    }

    public void showTrackPicker(Bundle args) {
        selectItem(FRAGMENT_TRACK_PICKER, args);
    }

    public void showSettings() {
        selectItem(MENU_SETTINGS, null);
    }

    public void showWatch(Bundle args) {
        selectItem(FRAGMENT_WATCH, args);
    }

    public void showSettingsTest() {
        selectItem(FRAGMENT_SETTINGS_TEST, null);
    }

    public void showAlert(Bundle args) {
        selectItem(FRAGMENT_ALERT, args);
    }

    public void showWeather() {
        selectItem(FRAGMENT_WEATHER_LIST, null);
    }

    public void showHelpTutorial() {
        selectItem(FRAGMENT_TUTORIAL, null);
    }

    public void showHelpSleepQuality() {
        selectItem(FRAGMENT_SLEEP_QUALITY_HELP, null);
    }

    public void showHelpSleepCycles() {
        selectItem(FRAGMENT_SLEEP_CYCLES_HELP, null);
    }

    /**
     * Maps each drawer item's view id to its screen id; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.menu_alarm:
                selectItem(MENU_ALARM, null);
                break;
            case R.id.menu_music:
                selectItem(MENU_MUSIC, null);
                break;
            case R.id.menu_statistics:
                selectItem(MENU_STATISTICS, null);
                break;
            case R.id.menu_settings:
                selectItem(MENU_SETTINGS, null);
                break;
            case R.id.menu_promo:
                selectItem(MENU_PROMO, null);
                break;
            case R.id.menu_help:
                selectItem(MENU_HELP, null);
                break;
            case R.id.menu_support:
                selectItem(MENU_SUPPORT, null);
                break;
            default:
                break;
        }
    }
}
