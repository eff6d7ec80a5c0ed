/*
 * Cursor adapter for the bundle tabs. newView stores a MusicBundleViewHolder as each view's tag,
 * and bindView uses that holder to fill the view from the current row. getItem returns a
 * MusicBundle built from the row, not the raw cursor, so callers get domain objects by position.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.MusicBundle;

class MusicBundleAdapter extends CursorAdapter
{
    private final LayoutInflater inflater;

    public MusicBundleAdapter(Context context)
    {
        // Starts with no cursor and no auto-requery, so it stays empty until the fragment swaps in
        // the cursor that bundle loader 1 delivers.
        super(context, null, false);
        inflater = LayoutInflater.from(context);
    }

    public MusicBundle getBundle(int position)
    {
        MusicBundle bundle = null;

        // With zero rows, including before any cursor is set, the method returns null instead of
        // reading a cursor position.
        if (getCount() != 0)
        {
            Cursor cursor = (Cursor) super.getItem(position);
            bundle = cursor == null ? null : new MusicBundle(cursor);
        }
        return bundle;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        MusicBundleViewHolder holder = (MusicBundleViewHolder) view.getTag();
        if (holder != null && cursor != null)
        {
            holder.bind(context, cursor);
        }
    }

    @Override
    public Object getItem(int position)
    {
        return getBundle(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // The holder is attached once, when the view is inflated, so later bindView calls on
        // recycled views only rebind the data.
        View itemView = inflater.inflate(R.layout.list_item_music_bundle, parent, false);
        if (itemView != null)
        {
            itemView.setTag(new MusicBundleViewHolder(itemView));
        }
        return itemView;
    }
}
