/*
 * Turns a content URI under this provider's authority into the pieces a content provider needs to
 * run SQL: a match code, a table or join expression, a projection map, a where clause, a limit and
 * a MIME type. A static UriMatcher is filled once, and each SqlArguments instance runs it once in
 * its constructor; every accessor then switches on that stored code. openFile serves the URIs that
 * stand for files, either by reading a stored path from the given cursor or by drawing a sleep
 * timeline and saving it as a PNG. The static helpers add query flags to URIs, and notifyChanges
 * reads one of those flags back to decide which change notifications to send.
 */
package com.dravitro.smartalarm.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackBundleTable;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.contract.SleepPhaseFileTable;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordFileTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordSummaryDate;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.contract.SleepSoundTable;
import com.dravitro.smartalarm.provider.contract.SleepSoundFile;
import com.dravitro.smartalarm.provider.contract.SleepSoundRecordRef;
import com.dravitro.smartalarm.provider.contract.SleepSummaryRecord;
import com.dravitro.smartalarm.provider.contract.SleepSummarySound;
import com.dravitro.smartalarm.provider.contract.WeatherTable;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.provider.domain.SleepSound;
import com.dravitro.smartalarm.ui.widget.graph.Timeline;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;
import com.dravitro.smartalarm.util.ViewCapture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps one URI and its match code, so every accessor gives a consistent view of the same request;
 * an unmatched URI makes getType, getProjectionMap, getDateColumn and the where clause come back
 * empty or null, while getTableName and openFile throw.
 */
public class SqlArguments {

    /**
     * Shared by every instance and by notifyChanges; it is filled only in the static block below
     * and only read after that.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Every pattern below is registered under this one authority, so URIs with any other authority
     * never match.
     */
    private static final String AUTHORITY = "com.dravitro.smartalarm.googleplay.paid";

    /**
     * The codes only need to be distinct, because they are compared only inside this class; each
     * resource has its own block of hundreds, so a new code should stay inside its resource's
     * block.
     */
    private static final int SLEEP_RECORD = 201;
    private static final int SLEEP_RECORD_ID = 202;
    private static final int SLEEP_RECORD_SUMMARY = 203;
    private static final int SLEEP_RECORD_SUMMARY_DATE = 204;
    private static final int SLEEP_RECORD_SUMMARY_DATE_BY_BOUNDS = 205;

    private static final int SLEEP_PHASE = 301;
    private static final int SLEEP_PHASE_ID = 302;
    private static final int SLEEP_PHASE_SLEEP_RECORD_ID = 304;
    private static final int SLEEP_PHASE_DATE_RANGE = 303;
    /**
     * This code sits among the phase codes, but it matches the sleep_record/openable/# pattern and
     * is handled as an image of a record's phases.
     */
    private static final int SLEEP_RECORD_TIMELINE_IMAGE = 208;

    private static final int SLEEP_SOUND = 401;
    private static final int SLEEP_SOUND_SUMMARY_DATE = 402;
    private static final int SLEEP_SOUND_SLEEP_RECORD_ID = 403;
    private static final int SLEEP_SOUND_DATE_RANGE = 404;
    private static final int SLEEP_SOUND_ID = 405;
    private static final int SLEEP_SOUND_OPENABLE_ID = 406;
    private static final int SLEEP_SOUND_SUMMARY = 407;

    private static final int MUSIC_BUNDLE = 501;
    private static final int MUSIC_BUNDLE_ID = 502;
    private static final int MUSIC_BUNDLE_BY_PRODUCT_ID = 503;
    private static final int MUSIC_BUNDLE_BY_MUSIC_TRACK_STATE = 504;

    private static final int MUSIC_TRACK = 601;
    private static final int MUSIC_TRACK_ID = 602;
    private static final int MUSIC_TRACK_BY_BUNDLE_ID = 603;
    private static final int MUSIC_TRACK_BY_PRODUCT_ID = 604;
    private static final int MUSIC_TRACK_BY_STATE = 605;

    private static final int WEATHER = 701;
    private static final int WEATHER_ID = 702;
    private static final int WEATHER_TYPE_DATE = 703;

    private static final int ALARM = 801;
    private static final int ALARM_ID = 802;
    private static final int ALARM_ENABLED_SNOOZED = 803;
    private static final int ALARM_BY_TIME = 804;

    private static final int MUSIC_TRACK_MUSIC_BUNDLE_REF = 901;
    private static final int MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE = 902;
    private static final int MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE_PRELOADED = 903;

    private static final int SLEEP_RECORD_SLEEP_PHASE_REF = 1001;
    private static final int SLEEP_RECORD_SLEEP_PHASE_REF_BY_DATE = 1002;

    private static final int SLEEP_SOUND_SLEEP_RECORD_REF_BY_DATE = 1101;
    private static final int SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE = 1201;


    static {
        // NO_MATCH is the code the matcher returns for the root and for any path that is not
        // registered, and it lands in the default branch of every switch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(AUTHORITY, "sleep_record", SLEEP_RECORD);
        // A # segment matches only digits and a * segment matches any single segment, so literal
        // segments such as openable, year or date_range never clash with the id patterns of the
        // same resource.
        uriMatcher.addURI(AUTHORITY, "sleep_record/#", SLEEP_RECORD_ID);
        uriMatcher.addURI(AUTHORITY, "sleep_summary_record", SLEEP_RECORD_SUMMARY);
        uriMatcher.addURI(AUTHORITY, "sleep_record/openable/#", SLEEP_RECORD_TIMELINE_IMAGE);
        uriMatcher.addURI(AUTHORITY, "sleep_record_summary_date", SLEEP_RECORD_SUMMARY_DATE);
        // Date patterns put each number after its label, so the numbers sit at path segment
        // indexes 2, 4 and 6, which is where getWhereClause reads them.
        uriMatcher.addURI(AUTHORITY, "sleep_record_summary_date/year/#/month/#/day/#", SLEEP_RECORD_SUMMARY_DATE_BY_BOUNDS);

        uriMatcher.addURI(AUTHORITY, "sleep_phase", SLEEP_PHASE);
        uriMatcher.addURI(AUTHORITY, "sleep_phase/date_range/#/#", SLEEP_PHASE_DATE_RANGE);
        uriMatcher.addURI(AUTHORITY, "sleep_phase/sleep_record/#", SLEEP_PHASE_SLEEP_RECORD_ID);
        uriMatcher.addURI(AUTHORITY, "sleep_phase/#", SLEEP_PHASE_ID);

        uriMatcher.addURI(AUTHORITY, "sleep_sound", SLEEP_SOUND);
        uriMatcher.addURI(AUTHORITY, "sleep_sound/year/#/month/#/day/#", SLEEP_SOUND_SUMMARY_DATE);
        uriMatcher.addURI(AUTHORITY, "sleep_sound/sleep_record/#", SLEEP_SOUND_SLEEP_RECORD_ID);
        uriMatcher.addURI(AUTHORITY, "sleep_sound/date_range/#/#", SLEEP_SOUND_DATE_RANGE);
        uriMatcher.addURI(AUTHORITY, "sleep_sound/#", SLEEP_SOUND_ID);
        uriMatcher.addURI(AUTHORITY, "sleep_sound/openable/#", SLEEP_SOUND_OPENABLE_ID);
        uriMatcher.addURI(AUTHORITY, "sleep_summary_sound", SLEEP_SOUND_SUMMARY);
        
        uriMatcher.addURI(AUTHORITY, "music_bundle", MUSIC_BUNDLE);
        uriMatcher.addURI(AUTHORITY, "music_bundle/#", MUSIC_BUNDLE_ID);
        uriMatcher.addURI(AUTHORITY, "music_bundle/product_id/*", MUSIC_BUNDLE_BY_PRODUCT_ID);
        uriMatcher.addURI(AUTHORITY, "music_bundle/music_tracks_state/#", MUSIC_BUNDLE_BY_MUSIC_TRACK_STATE);
        
        uriMatcher.addURI(AUTHORITY, "music_track", MUSIC_TRACK);
        uriMatcher.addURI(AUTHORITY, "music_track/#", MUSIC_TRACK_ID);
        uriMatcher.addURI(AUTHORITY, "music_track/music_bundle/#", MUSIC_TRACK_BY_BUNDLE_ID);
        uriMatcher.addURI(AUTHORITY, "music_track/product_id/*", MUSIC_TRACK_BY_PRODUCT_ID);
        // This path carries no number; the downloaded state it selects is fixed in getWhereClause.
        uriMatcher.addURI(AUTHORITY, "music_track/downloaded", MUSIC_TRACK_BY_STATE);

        
        uriMatcher.addURI(AUTHORITY, "weather", WEATHER);
        uriMatcher.addURI(AUTHORITY, "weather/#", WEATHER_ID);
        uriMatcher.addURI(AUTHORITY, "weather/type/#/date/#", WEATHER_TYPE_DATE);
        
        uriMatcher.addURI(AUTHORITY, "alarm", ALARM);
        uriMatcher.addURI(AUTHORITY, "alarm/#", ALARM_ID);
        uriMatcher.addURI(AUTHORITY, "alarm/enabled", ALARM_ENABLED_SNOOZED);
        uriMatcher.addURI(AUTHORITY, "alarm/hour/#/minute/#", ALARM_BY_TIME);


        uriMatcher.addURI(AUTHORITY, "music_track_music_bundle_ref", MUSIC_TRACK_MUSIC_BUNDLE_REF);
        uriMatcher.addURI(AUTHORITY, "music_track_music_bundle_ref/music_tracks_state/#", MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE);
        // The trailing number is a download state, not an id; getWhereClause reads it with
        // ContentUris.parseId because it is the last segment.
        uriMatcher.addURI(AUTHORITY, "music_track_music_bundle_ref/preloaded/music_tracks_state/#", MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE_PRELOADED);
        
        uriMatcher.addURI(AUTHORITY, "sleep_record_sleep_phase_ref", SLEEP_RECORD_SLEEP_PHASE_REF);
        uriMatcher.addURI(AUTHORITY, "sleep_record_sleep_phase_ref/year/#/month/#/day/#", SLEEP_RECORD_SLEEP_PHASE_REF_BY_DATE);
        
        uriMatcher.addURI(AUTHORITY, "sleep_sound_sleep_record_ref/year/#/month/#/day/#", SLEEP_SOUND_SLEEP_RECORD_REF_BY_DATE);
        // The extra openable segment shifts the year, month and day numbers to segment indexes 3,
        // 5 and 7, unlike the other date patterns.
        uriMatcher.addURI(AUTHORITY, "sleep_phase_sleep_record_ref/openable/year/#/month/#/day/#", SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE);
    }

    /**
     * Kept so that the where clause, the limit query parameter and the error messages can read the
     * request that was matched.
     */
    private final Uri uri;
    private final int match;

    /**
     * The match runs only once here, so changing the matcher's patterns does not affect instances
     * that already exist.
     */
    SqlArguments(Uri uri) {
        this.uri = uri;
        this.match = uriMatcher.match(uri);
    }


    /**
     * Handles three kinds of file URI: a stored music track or sleep sound file read through the
     * cursor, and two timeline images drawn on demand; any other code throws
     * FileNotFoundException, and every returned descriptor is opened read-only.
     */
    public ParcelFileDescriptor openFile(Context context, Cursor c)
            throws FileNotFoundException {
        ParcelFileDescriptor result;

        switch (match) {
        // The cursor is turned into a MusicTrack, and only a non-null source path is opened here.
        case MUSIC_TRACK_ID: {
            MusicTrack musicTrack = new MusicTrack(c);
            File file = musicTrack.sourceInfo.path;
            if (file != null) {
                result = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                break;
            }
        }
        // a track without a file falls through to the sleep sound case
        case SLEEP_SOUND_OPENABLE_ID: {
            // The same cursor row is read again, this time as a SleepSound, and its path is used.
            SleepSound sleepSound = new SleepSound(c);
            File path = sleepSound.path;
            // A missing path is reported as FileNotFoundException, the only checked exception this
            // method declares.
            if (path == null)
                throw new FileNotFoundException("Path empty for " + uri);
            result = ParcelFileDescriptor.open(path, ParcelFileDescriptor.MODE_READ_ONLY);
            break;
        }

        // Draws the phases of the sleep records that ended on one local day into a PNG file.
        case SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE: {

            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                // The matcher only checked that these segments are digits; a digit run too long
                // for an int makes Integer.valueOf throw NumberFormatException. For
                // sleep_phase_sleep_record_ref/openable/year/2024/month/0/day/5 this reads 2024, 0
                // and 5.
                int year = Integer.valueOf(pathSegments.get(3));
                int month = Integer.valueOf(pathSegments.get(5));
                int day = Integer.valueOf(pathSegments.get(7));

                // This local uri hides the field until the end of the block, so the exceptions
                // inside report the derived query URI rather than the requested one.
                Uri uri = SleepRecordPhaseTable.uriForDate(year, month, day);

                // dateStart starts at the current time and dateEnd is left unset; both objects,
                // together with the list, are handed to the collector, and the timeline is drawn
                // from whatever they hold after the query returns.
                Time dateStart = new Time();
                Time dateEnd = new Time();
                dateStart.setToNow();

                final ArrayList<TimelineBar> list = new ArrayList<TimelineBar>();
                final RecordPhaseBarCollector barCollector
                        = new RecordPhaseBarCollector(this, dateStart, dateEnd, list, context);
                SleepRecordPhaseTable.queryRecordPhases(context.getContentResolver(), uri, barCollector);

                // The Timeline view is built from the context and only drawn off screen into a
                // file, never shown.
                Timeline timeline = new Timeline(context);
                timeline.setTimeRange(dateStart, dateEnd, list);

                File capturedViewFile = null;
                try {
                    // The image is rendered at 400 by 380 pixels; an IOException is logged and
                    // rethrown as FileNotFoundException, because that is the only checked
                    // exception this method may throw.
                    capturedViewFile = ViewCapture.captureView(timeline, 400, 380, ".png");
                } catch (IOException e) {
                    Log.e(null, null, e);
                    throw new FileNotFoundException("Unknown uri: " + uri);
                }

                // A null file from the capture call is treated like a missing file.
                if (capturedViewFile == null) {
                    throw new FileNotFoundException("Path empty for " + uri);
                }
                result = ParcelFileDescriptor.open(capturedViewFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                throw new FileNotFoundException("Unknown uri: " + uri);
            }
        }
        break;

        case SLEEP_RECORD_TIMELINE_IMAGE: {

            // The record id is taken from this.uri because the local uri declared here hides the
            // field; for sleep_record/openable/12 it queries the phases that belong to record 12.
            Uri uri = SleepPhaseTable
                    .uriForRecord(ContentUris.parseId(this.uri));

            Time dateStart = new Time();
            Time dateEnd = new Time();
            dateStart.setToNow();

            final ArrayList<TimelineBar> list = new ArrayList<TimelineBar>();
            // This collector takes its arguments in a different order from
            // RecordPhaseBarCollector; the list and both Time objects are then used in the same
            // way as in the case above.
            final SleepPhaseBarCollector barCollector = new SleepPhaseBarCollector(this, list, context, dateStart, dateEnd);
            SleepPhaseTable.querySleepPhases(context.getContentResolver(), uri, barCollector);

            Timeline timeline = new Timeline(context);
            timeline.setTimeRange(dateStart, dateEnd, list);

            File capturedViewFile = null;
            try {
                capturedViewFile = ViewCapture.captureView(timeline, 400, 380, ".png");
            } catch (IOException e) {
                Log.e(null, null, e);
                throw new FileNotFoundException("Unknown uri: " + uri);
            }

            if (capturedViewFile == null) {
                throw new FileNotFoundException("Path empty for " + uri);
            }
            result = ParcelFileDescriptor.open(capturedViewFile, ParcelFileDescriptor.MODE_READ_ONLY);

        }
        break;

        // The codes that name tables or rows have no file behind them and end here.
        default:
            throw new FileNotFoundException("Unknown uri: " + uri);
        }
        return result;
    }

    /**
     * Returns a MIME type for each match: the dir form for URIs that select a set of rows and the
     * item form for a single row, with plain image/png and audio/wav for the file URIs served by
     * openFile. An unmatched URI gives null.
     */
    String getType() {
        String result;
        switch (match) {
        case SLEEP_RECORD:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_record";
            break;
        case SLEEP_RECORD_ID:
            result = "vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.sleep_record";
            break;
        case SLEEP_RECORD_SUMMARY:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_summary_record";
            break;
        case SLEEP_RECORD_SUMMARY_DATE:
        case SLEEP_RECORD_SUMMARY_DATE_BY_BOUNDS:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_record_summary_date";
            break;
        case SLEEP_PHASE:
        case SLEEP_PHASE_SLEEP_RECORD_ID:
        case SLEEP_PHASE_DATE_RANGE:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_phase";
            break;
        case SLEEP_PHASE_ID:
            result = "vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.sleep_phase";
            break;

        // This value has to agree with the PNG file that openFile writes for the same code.
        case SLEEP_RECORD_TIMELINE_IMAGE:
            result = "image/png";
            break;


        case SLEEP_SOUND_ID:
            result = "vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.sleep_sound";
            break;

        case SLEEP_SOUND:
        case SLEEP_SOUND_SUMMARY_DATE:
        case SLEEP_SOUND_SLEEP_RECORD_ID:
        case SLEEP_SOUND_DATE_RANGE:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_sound";
            break;
        // This is the only type that tells a client to expect audio from openFile.
        case SLEEP_SOUND_OPENABLE_ID:
            result = "audio/wav";
            break;
        case SLEEP_SOUND_SUMMARY:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_summary_sound";
            break;

        case MUSIC_TRACK:
        case MUSIC_TRACK_BY_BUNDLE_ID:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.music_track";
            break;
            
            
        // These three codes share the item type, although only MUSIC_TRACK_ID carries an id.
        case MUSIC_TRACK_ID:
        case MUSIC_TRACK_BY_PRODUCT_ID:
        case MUSIC_TRACK_BY_STATE:
            result = "vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.music_track";
            break;
            
        case MUSIC_BUNDLE:
        case MUSIC_BUNDLE_BY_MUSIC_TRACK_STATE:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.music_bundle";
            break;
            
        case MUSIC_BUNDLE_ID:
        case MUSIC_BUNDLE_BY_PRODUCT_ID:
            result = "vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.music_bundle";
            break;
            
        case WEATHER:
        case WEATHER_TYPE_DATE:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.weather";
            break;
            
        case WEATHER_ID:
            result = "vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.weather";
            break;
            
        case ALARM:
        case ALARM_ENABLED_SNOOZED:
        case ALARM_BY_TIME:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.alarm";
            break;
            
        case ALARM_ID:
            result = "vnd.android.cursor.item/vnd.com.sport.smartalarm.googleplay.paid.alarm";
            break;
            
            
        case MUSIC_TRACK_MUSIC_BUNDLE_REF:
        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE:
        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE_PRELOADED:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.music_track_music_bundle_ref";
            break;
            
        case SLEEP_RECORD_SLEEP_PHASE_REF:
        case SLEEP_RECORD_SLEEP_PHASE_REF_BY_DATE:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_record_sleep_phase_ref";
            break;
            
        case SLEEP_SOUND_SLEEP_RECORD_REF_BY_DATE:
            result = "vnd.android.cursor.dir/vnd.com.sport.smartalarm.googleplay.paid.sleep_sound_sleep_record_ref";
            break;

        case SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE:
            result = "image/png";
            break;


        // Returning null rather than throwing lets the caller decide how to treat an unknown URI.
        default:
            result = null;
            break;
        }
        return result;
    }

    /**
     * Picks the map that turns the column names a client asks for into SQL expressions; most codes
     * share a fixed map for their table or join, and the projection argument is only used by the
     * file-backed codes, which build their map from the URI and the requested columns. toString
     * passes null for it.
     */
    Map<String, String> getProjectionMap(String[] projection) {
        Map<String,String> result;
        switch (match) {
        case SLEEP_PHASE:
        case SLEEP_PHASE_DATE_RANGE:
        case SLEEP_PHASE_ID:
        case SLEEP_PHASE_SLEEP_RECORD_ID:
            result = SleepPhaseTable.projectionMap;
            break;
        case SLEEP_RECORD:
        case SLEEP_RECORD_ID:
            result = SleepRecordTable.projectionMap;
            break;
        case SLEEP_RECORD_SUMMARY:
            result = SleepSummaryRecord.projectionMap;
            break;
        case SLEEP_RECORD_SUMMARY_DATE:
        case SLEEP_RECORD_SUMMARY_DATE_BY_BOUNDS:
            result = SleepRecordSummaryDate.projectionMap;
            break;

        case SLEEP_SOUND:
        case SLEEP_SOUND_ID:
        case SLEEP_SOUND_SUMMARY_DATE:
        case SLEEP_SOUND_SLEEP_RECORD_ID:
        case SLEEP_SOUND_DATE_RANGE:
            result = SleepSoundTable.projectionMap;
            break;
            
        // The file-backed codes get a map built for this request instead of a shared static one.
        case SLEEP_SOUND_OPENABLE_ID:
            result = SleepSoundFile.getProjectionMap(uri, projection);
            break;
            
        case SLEEP_RECORD_TIMELINE_IMAGE:
            result = SleepRecordFileTable.getProjectionMap(uri, projection);
            break;

        case MUSIC_TRACK:
        case MUSIC_TRACK_ID:
        case MUSIC_TRACK_BY_BUNDLE_ID:
        case MUSIC_TRACK_BY_PRODUCT_ID:
        case MUSIC_TRACK_BY_STATE:
            result = MusicTrackTable.projectionMap;
            break;

        case MUSIC_BUNDLE:
        case MUSIC_BUNDLE_ID:
        case MUSIC_BUNDLE_BY_PRODUCT_ID:
        case MUSIC_BUNDLE_BY_MUSIC_TRACK_STATE:
            result = MusicBundleContract.PROJECTION_MAP;
            break;

        case WEATHER:
        case WEATHER_ID:
        case WEATHER_TYPE_DATE:
            result = WeatherTable.projectionMap;
            break;
            
        case ALARM:
        case ALARM_ID:
        case ALARM_BY_TIME:
        case ALARM_ENABLED_SNOOZED:
            result = AlarmContract.PROJECTION_MAP;
            break;


        case MUSIC_TRACK_MUSIC_BUNDLE_REF:
        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE:
        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE_PRELOADED:
            result = MusicTrackBundleTable.projectionMap;
            break;
        case SLEEP_RECORD_SLEEP_PHASE_REF:
        case SLEEP_RECORD_SLEEP_PHASE_REF_BY_DATE:
            result = SleepRecordPhaseTable.projectionMap;
            break;

        case SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE:
            result = SleepPhaseFileTable.getProjectionMap(uri, projection);
            break;
        case SLEEP_SOUND_SLEEP_RECORD_REF_BY_DATE:
            result = SleepSoundRecordRef.projectionMap;
            break;
        case SLEEP_SOUND_SUMMARY:
            result = SleepSummarySound.projectionMap;
            break;

        // Unmatched URIs give a null map, which the caller receives unchanged.
        default:
            result = null;
        }
        return result;
    }

    /**
     * Returns the FROM part of the query: a table name for single-table codes or a LEFT JOIN
     * expression for the ref codes, so that columns from both tables can be selected together.
     * Unlike the other accessors, an unmatched URI throws here.
     */
    String getTableName() {
        String result;
        switch (match) {
        case SLEEP_PHASE:
        case SLEEP_PHASE_DATE_RANGE:
        case SLEEP_PHASE_SLEEP_RECORD_ID:
        case SLEEP_PHASE_ID:
            result = "sleep_phase";
            break;
        case SLEEP_SOUND_SUMMARY:
            result = "sleep_sound";
            break;

        case SLEEP_RECORD:
        case SLEEP_RECORD_ID:
        case SLEEP_RECORD_SUMMARY_DATE:
        case SLEEP_RECORD_SUMMARY_DATE_BY_BOUNDS:
        case SLEEP_RECORD_SUMMARY:
        // The summary, summary-date and timeline-image codes all read from sleep_record; the
        // timeline image's where clause also filters on sleep_record._id.
        case SLEEP_RECORD_TIMELINE_IMAGE:
            return "sleep_record";

        case SLEEP_SOUND_ID:
        case SLEEP_SOUND:
        case SLEEP_SOUND_SUMMARY_DATE:
        case SLEEP_SOUND_SLEEP_RECORD_ID:
        case SLEEP_SOUND_DATE_RANGE:
        case SLEEP_SOUND_OPENABLE_ID:
            result = "sleep_sound";
            break;

        case MUSIC_BUNDLE:
        case MUSIC_BUNDLE_ID:
        case MUSIC_BUNDLE_BY_PRODUCT_ID:
        case MUSIC_BUNDLE_BY_MUSIC_TRACK_STATE:
            result = "music_bundle";
            break;

        case MUSIC_TRACK:
        case MUSIC_TRACK_ID:
        case MUSIC_TRACK_BY_BUNDLE_ID:
        case MUSIC_TRACK_BY_PRODUCT_ID:
        case MUSIC_TRACK_BY_STATE:
            result = "music_track";
            break;
         
        case WEATHER:
        case WEATHER_ID:
        case WEATHER_TYPE_DATE:
            result = "weather";
            break;
            
        case ALARM:
        case ALARM_ID:
        case ALARM_ENABLED_SNOOZED:
        case ALARM_BY_TIME:
            result = "alarm";
            break;


        case MUSIC_TRACK_MUSIC_BUNDLE_REF:
        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE:
        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE_PRELOADED:
            // A LEFT JOIN keeps tracks that have no bundle, and their bundle columns come back as
            // NULL.
            result = "music_track LEFT JOIN music_bundle ON (music_track.music_bundle_id=music_bundle._id)";
            break;


        case SLEEP_SOUND_SLEEP_RECORD_REF_BY_DATE:
            result = "sleep_sound LEFT JOIN sleep_record ON (sleep_sound.sleep_record_id=sleep_record._id)";
            break;

        case SLEEP_RECORD_SLEEP_PHASE_REF:
        case SLEEP_RECORD_SLEEP_PHASE_REF_BY_DATE:
            result = "sleep_record LEFT JOIN sleep_phase ON (sleep_record._id=sleep_phase.sleep_record_id)";
            break;
        case SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE:
            result = "sleep_phase LEFT JOIN sleep_record ON (sleep_phase.sleep_record_id=sleep_record._id)";
            break;


        // toString calls this method, so printing an instance with an unmatched URI throws this
        // exception as well.
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return result;
    }

    /**
     * Builds row filters from the URI's own segments: an id, a date range, a local calendar day or
     * a fixed state. Codes that select a whole table have no case here and get an empty builder,
     * which means no filter.
     */
    WhereBuilder getWhereClause() {
        final WhereBuilder result = new WhereBuilder();
        switch (match) {

        // ContentUris.parseId reads the last segment, which for the timeline image URI is the
        // record id after openable; a last segment that is not a number throws
        // NumberFormatException.
        case SLEEP_RECORD_ID:
        case SLEEP_RECORD_TIMELINE_IMAGE:
            result.add("sleep_record._id"
                    , "=", ContentUris.parseId(uri));
            break;

        // For sleep_record_summary_date/year/2024/month/0/day/5 the segments at indexes 2, 4 and 6
        // are 2024, 0 and 5.
        case SLEEP_RECORD_SUMMARY_DATE_BY_BOUNDS: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String year = pathSegments.get(2);
                // the uri's month counts from zero
                String month = String.valueOf(Integer.valueOf(pathSegments.get(4)) + 1);
                String day = pathSegments.get(6);

                // STRFTIME with unixepoch and localtime reads end_date as seconds since the epoch
                // and turns it into the device's local calendar date before comparing.
                result.add("STRFTIME('%Y',sleep_record.end_date, 'unixepoch', 'localtime')", "=", year);
                // LTRIM strips only leading zeros, so the stored month 01 becomes 1 and matches
                // the uri month 0 plus one, while 10 stays 10; the same is done for the day, so a
                // day in the URI written as 05 would not match.
                result.add("LTRIM(STRFTIME('%m',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", month);
                result.add("LTRIM(STRFTIME('%d',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", day);
            }
            break; }

        case SLEEP_PHASE_ID:
            result.add("sleep_phase._id", "=", ContentUris.parseId(uri));
            break;
        // Both bounds are strict, so a phase that starts exactly at startDate or at endDate is
        // left out; for sleep_phase/date_range/100/200 the segments at indexes 2 and 3 are 100 and
        // 200.
        case SLEEP_PHASE_DATE_RANGE: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String startDate = pathSegments.get(2);
                String endDate = pathSegments.get(3);

                result.add("sleep_phase.start_date", ">", startDate);
                result.add("sleep_phase.start_date", "<", endDate);
            }
            break; }
        case SLEEP_PHASE_SLEEP_RECORD_ID:
            result.add("sleep_phase.sleep_record_id", "=", ContentUris.parseId(uri));
            break;
            
            
        // A sound belongs to the day on which it ends, found as start_date plus durationSeconds,
        // not the day on which it starts.
        case SLEEP_SOUND_SUMMARY_DATE: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String year = pathSegments.get(2);
                // the uri's month counts from zero
                String month = String.valueOf(Integer.valueOf(pathSegments.get(4)) + 1);
                String day = pathSegments.get(6);

                result.add("STRFTIME('%Y',sleep_sound.start_date+sleep_sound.durationSeconds, 'unixepoch', 'localtime')", "=", year);
                result.add("LTRIM(STRFTIME('%m',sleep_sound.start_date+sleep_sound.durationSeconds, 'unixepoch', 'localtime'), '0')", "=", month);
                result.add("LTRIM(STRFTIME('%d',sleep_sound.start_date+sleep_sound.durationSeconds, 'unixepoch', 'localtime'), '0')", "=", day);
            }
            break; }

        case SLEEP_SOUND_SLEEP_RECORD_ID:
            result.add("sleep_sound.sleep_record_id", "=", ContentUris.parseId(uri));
            break;

        case SLEEP_SOUND_DATE_RANGE: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String startDate = pathSegments.get(2);
                String endDate = pathSegments.get(3);

                result.add("sleep_sound.start_date", ">", startDate);
                result.add("sleep_sound.start_date", "<", endDate);
            }
            break; }

        case SLEEP_SOUND_ID:
        case SLEEP_SOUND_OPENABLE_ID:
            result.add("sleep_sound._id", "=", ContentUris.parseId(uri));
            break;


        // For weather/type/3/date/1000 the type is at index 2 and the date at index 4, and rows
        // from that date onward are matched.
        case WEATHER_TYPE_DATE: 

            if (uri.getPathSegments() != null) {

                final String type = uri.getPathSegments().get(2);
                final String date = uri.getPathSegments().get(4);
                
                result.add("weather.type", "=", type);
                result.add("weather.date", ">=", date);
            }
            
            break;
            
        case WEATHER_ID:
            result.add("weather._id", "=", ContentUris.parseId(uri));
            break;
            
        case ALARM_ID:
            result.add("alarm._id", "=", ContentUris.parseId(uri));
            break;
            
        case ALARM_ENABLED_SNOOZED:
            // The state column holds enum ordinals, so reordering AlarmStatus would change which
            // stored rows count as enabled or snoozed; the numbers are written into the SQL text,
            // so the empty array supplies no bound arguments.
            result.add("alarm.state IN (" + AlarmStatus.ENABLED.ordinal() + "," + AlarmStatus.SNOOZED.ordinal() + ")", new String[0]);
            break;
            
        case ALARM_BY_TIME: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String hour = pathSegments.get(2);
                String minutes = pathSegments.get(4);

                result.add("alarm.hour", "=", hour);
                result.add("alarm.minutes", "=", minutes);
            }
            break; }


        case MUSIC_BUNDLE_ID:
            result.add("music_bundle._id", "=", ContentUris.parseId(uri));
            break;
        // The trailing number is a state value here, so music_bundle/music_tracks_state/2 selects
        // bundles whose music_tracks_state is 2.
        case MUSIC_BUNDLE_BY_MUSIC_TRACK_STATE:
            result.add("music_bundle.music_tracks_state", "=", ContentUris.parseId(uri));
            break;
            
        case MUSIC_BUNDLE_BY_PRODUCT_ID:
            result.add("music_bundle.product_id", "=", uri.getLastPathSegment());
            break;

        case MUSIC_TRACK_ID:
            result.add("music_track._id", "=", ContentUris.parseId(uri));
            break;
            
        // The state is fixed to the DOWNLOADED ordinal, so this URI never selects any other
        // download state.
        case MUSIC_TRACK_BY_STATE:
            result.add("music_track.source_state", "=", DownloadState.DOWNLOADED.ordinal());
            break;
            
        case MUSIC_TRACK_BY_BUNDLE_ID:
            result.add("music_track.music_bundle_id", "=", ContentUris.parseId(uri));
            break;
            
        case MUSIC_TRACK_BY_PRODUCT_ID:
            result.add("music_track.product_id", "=", uri.getLastPathSegment());
            break;



        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE:
            result.add("music_bundle.music_tracks_state", "=", ContentUris.parseId(uri));
            break;
            
        // The state from the URI fills the single placeholder, so preloaded tracks are included
        // whatever state their bundle has.
        case MUSIC_TRACK_MUSIC_BUNDLE_REF_BY_STATE_PRELOADED:
            result.add("music_track.preloaded=1 OR music_bundle.music_tracks_state=?"
                    , String.valueOf(ContentUris.parseId(uri)));
            break;

        case SLEEP_RECORD_SLEEP_PHASE_REF_BY_DATE: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String year = pathSegments.get(2);
                // the uri's month counts from zero
                String month = String.valueOf(Integer.valueOf(pathSegments.get(4)) + 1);
                String day = pathSegments.get(6);

                result.add("STRFTIME('%Y',sleep_record.end_date, 'unixepoch', 'localtime')", "=", year);
                result.add("LTRIM(STRFTIME('%m',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", month);
                result.add("LTRIM(STRFTIME('%d',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", day);
            }
            break; }

        case SLEEP_SOUND_SLEEP_RECORD_REF_BY_DATE: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String year = pathSegments.get(2);
                // the uri's month counts from zero
                String month = String.valueOf(Integer.valueOf(pathSegments.get(4)) + 1);
                String day = pathSegments.get(6);

                result.add("STRFTIME('%Y',sleep_record.end_date, 'unixepoch', 'localtime')", "=", year);
                result.add("LTRIM(STRFTIME('%m',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", month);
                result.add("LTRIM(STRFTIME('%d',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", day);
            }
            break; }

        // The image URI has the extra openable segment, so the year, month and day are read one
        // index later than in the other date cases; the filter still applies to
        // sleep_record.end_date through the join.
        case SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                String year = pathSegments.get(3);
                // the uri's month counts from zero
                String month = String.valueOf(Integer.valueOf(pathSegments.get(5)) + 1);
                String day = pathSegments.get(7);

                result.add("STRFTIME('%Y',sleep_record.end_date, 'unixepoch', 'localtime')", "=", year);
                result.add("LTRIM(STRFTIME('%m',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", month);
                result.add("LTRIM(STRFTIME('%d',sleep_record.end_date, 'unixepoch', 'localtime'), '0')", "=", day);
            }
            break; }

        }
        // A builder that nothing was added to is returned as it is, rather than null.
        return result;
    }

    /**
     * Only the two summary-date codes name a date column; every other code returns null.
     */
    String getDateColumn() {
        String result;
        switch (match) {
        case SLEEP_RECORD_SUMMARY_DATE:
        case SLEEP_RECORD_SUMMARY_DATE_BY_BOUNDS:
            result = "sleep_record_summary_date_date";
            break;
        default:
            result = null;
        }
        return result;
    }

    /**
     * The image case is always limited to one row; every other code uses the limit query
     * parameter, which is null when the URI has none.
     */
    public String getLimit() {
        String result;
        switch (match) {
        case SLEEP_PHASE_SLEEP_RECORD_REF_BY_DATE:
            result = "1"; 
            break;

        default:
            result = uri.getQueryParameter("limit");
            break;
        }
        return result;
    }

    /**
     * Returns a new URI with caller_is_syncadapter=true added to its query; the given URI is not
     * changed.
     */
    public static Uri withSyncAdapterFlag(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .build();
    }

    /**
     * URIs built here make notifyChanges send nothing, because it checks for exactly the value
     * false.
     */
    public static Uri withoutNotify(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter("notify", "false")
                .build();
    }


    /**
     * Also runs getTableName and builds the where clause, so the printed text shows the same table
     * and filter a query would use.
     */
    @Override
    public String toString() {
        return "SqlArguments [uri=" + uri + ", match=" + match
                + ", projectionMap=" + getProjectionMap(null) + ", tableName=" + getTableName()
                + ", whereClause=" + getWhereClause().toSql(null) + "]";
    }

    /**
     * Static because it needs only the URI; it uses the shared matcher directly instead of
     * building an instance.
     */
    static void notifyChanges(Context context, Uri uri) {

        String notify = uri.getQueryParameter("notify");
        // Notifications are skipped only when notify is exactly false; a missing parameter or any
        // other value, such as FALSE or 0, still notifies.
        if (notify == null || !"false".equals(notify)) {
            final ContentResolver cr = context.getContentResolver();
            // Only single-row URIs also notify the broader content URIs of the tables and views
            // that may show that row, such as the sleep record phase view after a sound changes;
            // collection and unmatched URIs skip this step.
            switch (uriMatcher.match(uri)) {
            case SLEEP_RECORD_ID:
                cr.notifyChange(SleepRecordTable.contentUri, null);
                cr.notifyChange(SleepSummaryRecord.contentUri, null);
                cr.notifyChange(SleepRecordPhaseTable.contentUri, null);
                break;
            case SLEEP_PHASE_ID:
                cr.notifyChange(SleepPhaseTable.contentUri, null);

                cr.notifyChange(SleepRecordPhaseTable.contentUri, null);
                break;
            case SLEEP_SOUND_ID:
                cr.notifyChange(SleepSoundTable.contentUri, null);
                cr.notifyChange(SleepRecordPhaseTable.contentUri, null);
                break;
                
            case MUSIC_TRACK_ID:
                cr.notifyChange(MusicTrackTable.contentUri, null);
                
                break;
                
                
            case MUSIC_BUNDLE_ID:
                cr.notifyChange(MusicBundleContract.CONTENT_URI, null);
                break;
            case WEATHER_ID:
                cr.notifyChange(WeatherTable.contentUri, null);
                break;
            case ALARM_ID:
                cr.notifyChange(AlarmContract.CONTENT_URI, null);
                break;
            }
            // The changed URI itself is notified in every case where notification is on, including
            // URIs the matcher does not know.
            cr.notifyChange(uri, null);
        }
    }
}
