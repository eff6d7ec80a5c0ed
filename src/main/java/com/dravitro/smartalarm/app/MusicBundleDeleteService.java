/*
 * Deletes the downloaded files of one music bundle and points affected alarms at a default track.
 * The bundle row is marked DELETING and its tracks are collected from the provider. Each track
 * file is then deleted and, on success, the track row is reset to no download state and no path.
 * The bundle then returns to NONE. If any tracks were collected and a default track exists, alarms
 * gathered by TrackAlarmFilter that used one of those tracks get the default in its place.
 */
package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.FileUtils;
import com.dravitro.smartalarm.util.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Delete the downloaded track files of the provided MusicBundle.
 */
public class MusicBundleDeleteService extends IntentService {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = MusicBundleDeleteService.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    public MusicBundleDeleteService() {
        super(TAG);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * createIntent.
     *
     * @param context Context.
     * @param bundle  MusicBundle to delete.
     * @return Intent
     */
    public static Intent createIntent(Context context, MusicBundle bundle) {
        return new Intent(context, MusicBundleDeleteService.class).putExtra(
            "intent.extra.MUSIC_BUNDLE", bundle);
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    protected void onHandleIntent(Intent intent) {
        // The bundle arrives as a Parcelable under the key that createIntent uses.
        MusicBundle bundle = intent.getParcelableExtra("intent.extra.MUSIC_BUNDLE");
        if (bundle == null) {
            // If Bundle is not in the intent then nothing to do.
            return;
        }

        final ContentResolver resolver = getContentResolver();

        // One ContentValues is reused for every update and cleared before each, so columns from
        // one update never carry into the next.
        ContentValues contentValues = new ContentValues();
        contentValues.clear();
        ContentValuesHelper.putEnum(contentValues, "music_tracks_state",
            DownloadState.DELETING);
        // Marked DELETING before any file is touched.
        resolver.update(bundle.getUri(), contentValues, null, null);

        // Collect bundled track list.
        final ArrayList<MusicTrack> musicTracks = Lists.newArrayList();
        // MusicBundleTrackCollector fills musicTracks as the query runs. The same list drives both
        // the file deletion and the alarm replacement below.
        MusicTrackTable.queryTracks(resolver,
            MusicTrackTable.uriForBundle(bundle.id),
            new MusicBundleTrackCollector(this, musicTracks));

        // Delete track files and change their state.
        for (MusicTrack track : musicTracks) {
            try {
                // Resolves the file named after the track's source name under the musics folder.
                File file = FileUtils.getOrCreateFile(this, "musics",
                    track.sourceInfo.name);
                boolean isDeleted = file.delete();
                // Only a track whose file was actually deleted gets its state and path reset;
                // otherwise its row is left unchanged.
                if (isDeleted) {
                    contentValues.clear();
                    ContentValuesHelper.putEnum(contentValues, "source_state",
                        DownloadState.NONE);
                    ContentValuesHelper.putFile(contentValues, "source_path",
                        null);
                    resolver.update(track.getUri(), contentValues, null, null);
                }
            } catch (Exception exception) {
                // A failing track is logged and the loop moves on to the rest.
                Log.e(TAG, exception.getMessage(), exception);
            }
        }

        // Set bundle state NONE.
        contentValues.clear();
        ContentValuesHelper.putEnum(contentValues, "music_tracks_state",
            DownloadState.NONE);
        resolver.update(bundle.getUri(), contentValues, null, null);

        // Replace deleted track with default
        if (musicTracks.size() > 0) {
            // Replacement runs only when tracks were collected, and alarms are left alone when
            // there is no default track.
            MusicTrack defaultTrack = MusicTrackTable.getDefaultTrack(resolver);
            if (defaultTrack != null) {

                // Collect alarms to check for deleted tracks.
                final List<Alarm> changedAlarms = new ArrayList<Alarm>();
                // TrackAlarmFilter receives the default track and fills changedAlarms while all
                // alarms in the provider are walked.
                AlarmContract.forEachAlarm(resolver,
                    AlarmContract.CONTENT_URI,
                    new TrackAlarmFilter(this, defaultTrack, changedAlarms));

                // Replace deleted tracks with default
                if (changedAlarms.size() > 0) {
                    for (Alarm alarm : changedAlarms) {
                        // Prepare alarms with replaced default track.
                        Alarm newAlarm = new Alarm(alarm);

                        // Each alarm is checked against every collected track. A match on wake up
                        // or chill out sets both the default id and its playback URI, so the two
                        // fields stay consistent.
                        for (MusicTrack track : musicTracks) {
                            if (track.id == alarm.wakeUp.musicTrackId) {
                                newAlarm.wakeUp.musicTrackId = defaultTrack.id;
                                newAlarm.wakeUp.musicTrackUri = defaultTrack.getPlaybackUri(this);
                            }
                            if (track.id == alarm.chillOut.musicTrackId) {
                                newAlarm.chillOut.musicTrackId = defaultTrack.id;
                                newAlarm.chillOut.musicTrackUri = defaultTrack.getPlaybackUri(this);
                            }
                        }

                        // If new Alarm is really different, change it.
                        if (!alarm.equals(newAlarm)) {
                            // Writes only the changed columns, and nothing when no track matched.
                            resolver.update(newAlarm.getUri(), newAlarm.getChangedValues(alarm),
                                null, null);
                        }
                    }
                }
            }
        }
    }

    /*--------------------------------------------------------------------------------------------*/

}
