/*
 * Lists the sleep sounds of one record from a cursor and tracks which row is chosen for playback.
 * The fragment and its MediaPlayer listeners set three pieces of state: the selected position, the
 * loading flag and the playing flag. Each setter calls notifyDataSetChanged, so every visible row
 * is rebound. bindView then applies the loading and playing flags only to the row whose sound
 * equals the selected one. getItem is overridden to return a SleepSound, so the cursor-based
 * lookups go through super.getItem. Row views are inflated once and carry a SoundViewHolder in
 * their tag for reuse.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.SleepSound;

class SoundListAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    /**
     * Adapter position of the row chosen for playback, or INVALID_POSITION until a row is tapped;
     * the fragment reads it directly when saving state.
     */
    int selectedPosition;
    /**
     * True while the selected sound is playing, false once it is paused, completed or failed; also
     * read directly by the fragment when saving state.
     */
    boolean playing;
    /**
     * True between starting asynchronous preparation and the prepared or error callback.
     */
    private boolean loading;

    public SoundListAdapter(final Context context) {
        // Starts with no cursor and autoRequery off; rows arrive later when the fragment's loader
        // calls swapCursor.
        super(context, null, false);
        this.selectedPosition = AdapterView.INVALID_POSITION;
        this.inflater = LayoutInflater.from(context);
    }

    public SleepSound getCurrentSound() {
        return getSound(selectedPosition);
    }

    /**
     * Calls super.getItem to get the positioned Cursor, because getItem is overridden here to
     * return a SleepSound. Returns null when no cursor is set or it has no row at that position,
     * as after a delete shortens the list below the selected row.
     */
    public SleepSound getSound(int selectedPosition) {
        final Cursor cursor = (Cursor) super.getItem(selectedPosition);
        return cursor == null || !cursor.moveToPosition(selectedPosition) ? null : new SleepSound(cursor);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selectedPosition == position;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SoundViewHolder holder = (SoundViewHolder) view.getTag();
        if (holder != null && cursor != null) {
            SleepSound sound = new SleepSound(cursor);
            // Both flags only affect the row whose sound equals the current one. For example, with
            // selectedPosition 2 and playing true, only row 2 gets showPauseButton true and every
            // other row shows a plain play button.
            holder.bind(context, sound, loading && sound.equals(getCurrentSound()), playing && sound.equals(getCurrentSound()));
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getSound(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.list_item_sleep_sound, viewGroup, false);
        // The holder is stored in the tag so bindView can reuse the looked-up child views;
        // bindView skips views that have no holder.
        if (view != null) {
            view.setTag(new SoundViewHolder(view));
        }
        return view;
    }
}
