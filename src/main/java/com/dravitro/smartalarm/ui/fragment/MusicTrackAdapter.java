/*
 * Cursor adapter for a bundle's tracks that also holds the playback state set by the fragment and
 * the player listeners: the current position and whether that track is preparing or playing. Every
 * setter calls notifyDataSetChanged, so the visible rows rebind. bindView passes the flags only to
 * the row whose track equals the current one.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.MusicTrack;

class MusicTrackAdapter extends CursorAdapter
{
    private final LayoutInflater inflater;
    boolean playing;
    /**
     * The value -1 means there is no current track, and setCurrentPosition(-1) is how it is
     * cleared.
     */
    int position = -1;
    private boolean preparing;

    public MusicTrackAdapter(Context context)
    {
        super(context, null, false);
        inflater = LayoutInflater.from(context);
    }

    public MusicTrack getCurrentTrack()
    {
        return getTrack(position);
    }

    public MusicTrack getTrack(int position)
    {
        MusicTrack track = null;

        // Out-of-range positions give null. These include -1 and any position when the cursor is
        // empty or absent.
        if (position >= 0 && position < getCount())
        {
            Cursor cursor = (Cursor) super.getItem(position);
            track = cursor == null ? null : new MusicTrack(cursor);
        }
        return track;
    }

    public void setPlaying(boolean playing)
    {
        this.playing = playing;
        notifyDataSetChanged();
    }

    /**
     * With 5 tracks, position 3 gives 4 and position 4 gives -1, which ends autoplay after the
     * last track. Position -1 gives 0.
     */
    public int getNextPosition()
    {
        int next = position + 1;
        return next >= getCount() ? -1 : next;
    }

    public void setPreparing(boolean preparing)
    {
        this.preparing = preparing;
        notifyDataSetChanged();
    }

    public boolean isCurrent(int position)
    {
        // The -1 check keeps isCurrent(-1) false even when no track is current.
        return position != -1 && this.position == position;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        MusicTrackViewHolder holder = (MusicTrackViewHolder) view.getTag();
        if (holder != null && cursor != null)
        {
            MusicTrack mt = new MusicTrack(cursor);
            // The row's track is compared with equals to the current track, which is rebuilt from
            // the cursor for each comparison.
            boolean prepare = preparing && mt.equals(getCurrentTrack());
            boolean play = playing && mt.equals(getCurrentTrack());

            holder.bind(context, mt, prepare, play);
        }
    }

    public void setCurrentPosition(int position)
    {
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position)
    {
        return getTrack(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View itemView = inflater.inflate(R.layout.list_item_music_track, parent, false);
        if (itemView != null)
        {
            itemView.setTag(new MusicTrackViewHolder(itemView));
        }
        return itemView;
    }
}
