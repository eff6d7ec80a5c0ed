/*
 * Wraps a MusicTrackPickerAdapter with header rows: an import row, added whenever it inflates, and
 * a "silent" row with its own radio button in mode 1 only. Clicks arrive as outer list positions,
 * are translated to wrapped positions and forwarded to the picker adapter, which plays and selects
 * tracks. The silent radio is kept checked exactly when no real track is selected. The mode
 * decides whether the alarm's wake-up or chill-out track is shown as selected.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.provider.domain.MusicTrackAndBundle;
import com.dravitro.smartalarm.ui.widget.HeaderFooterAdapter;
import com.dravitro.smartalarm.util.FontUtils;

class AlarmMusicTrackAdapter extends HeaderFooterAdapter {

    /**
     * Null unless mode is 1 and the silent row inflated, which is why every use is null-checked.
     */
    private RadioButton silentRadio;

    private final int mode;

    public AlarmMusicTrackAdapter(Context context, BaseAdapter adapter, int mode) {
        super(adapter, new MusicBundleItemFactory(context));

        this.mode = mode;

        // add the header item
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View importView =
            inflater.inflate(com.dravitro.smartalarm.googleplay.paid.R.layout.list_item_alarm_music_bundle_import,
                             null,
                             false);

        if (importView != null) {

            final TextView textView = (TextView) importView;
            FontUtils.applyTypeface(textView, 0);

            addHeader(importView, null, true);
        }

        // the "silent" item is only offered in mode 1
        if (mode == 1) {

            final View silentView = inflater.inflate(com.dravitro.smartalarm.googleplay.paid.R.layout.list_item_alarm_music_internal_silent,
                                                     null,
                                                     false);
            if (silentView != null) {

                final TextView textView = (TextView) silentView.findViewById(android.R.id.text1);
                FontUtils.applyTypeface(textView, 0);

                silentRadio = (RadioButton) silentView.findViewById(com.dravitro.smartalarm.googleplay.paid.R.id.music_track_selected);
                addHeader(silentView, null, true);
            }
        }
    }

    /**
     * Returns the track at an outer list position after its playback has started. It returns null
     * when the position is a header, when playback did not start, or when the row holds no track.
     * Header rows pause playback instead.
     */
    public MusicTrack selectTrackAt(int position, MediaPlayer.OnErrorListener errorListener) {

        MusicTrack result = null;
        // -1 marks a header row, which has no position in the wrapped adapter.
        int wrappedPosition = toWrappedPosition(position);
        if (wrappedPosition != -1) {

            // we could potentiall play somethign
            if (musicAdapter().playPosition(wrappedPosition, errorListener)) {

                // we started playing something, see if its not null
                final MusicTrackAndBundle trackAndBundle = musicAdapter().getTrackItem(wrappedPosition);
                // A row that starts but carries no track item counts as silence, so the silent
                // radio is checked.
                if (trackAndBundle == null) {

                    if (silentRadio != null) {
                        silentRadio.setChecked(true);
                    }
                }
                else {

                    if (silentRadio != null) {
                        silentRadio.setChecked(false);
                    }

                    result = trackAndBundle.track;
                }
            }
        }
        else {

            // not a track row, so pause playback
            musicAdapter().pausePlayback();
        }

        return result;
    }

    /**
     * The wrapped adapter must be a MusicTrackPickerAdapter, or this cast throws.
     */
    public MusicTrackPickerAdapter musicAdapter() {

        return (MusicTrackPickerAdapter) super.getWrappedAdapter();
    }

    /**
     * Routes the base class's accessor through the same cast, so every caller gets the picker
     * adapter type.
     */
    @Override
    public BaseAdapter getWrappedAdapter() {

        return musicAdapter();
    }


    public void updateCursor(Cursor data) {

        musicAdapter().swapCursor(data);
    }

    public void playSelected(MediaPlayer.OnErrorListener listener) {

        musicAdapter().playSelected(listener);
    }

    /**
     * Reads the track id for the mode's phase. An id of 0 means no track: the silent radio is
     * checked and the picker selection is cleared. Any other id unchecks silent and selects that
     * track by id. A mode other than 0 or 1 throws IllegalStateException.
     */
    public void bindAlarm(Alarm alarm) {

        long trackId;
        switch (mode) {

            case 0:
                trackId = alarm.wakeUp.musicTrackId;
                break;

            case 1:
                trackId = alarm.chillOut.musicTrackId;
                break;

            default:
                throw new IllegalStateException();
        }

        if (trackId != 0L) {

            if (silentRadio != null) {
                silentRadio.setChecked(false);
            }
            musicAdapter().selectTrackById(trackId);
        }
        else {

            if (silentRadio != null) {
                silentRadio.setChecked(true);
            }
            musicAdapter().clearSelection();
        }
    }

    public void releasePlayer() {

        musicAdapter().releasePlayer();
    }

    public boolean isPlaying() {

        // Reads the picker adapter's isPlaying flag, which the prepared, completion and error
        // listeners keep current.
        return musicAdapter().isPlaying;
    }



}
