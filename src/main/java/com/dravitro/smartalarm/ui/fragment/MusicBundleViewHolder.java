/*
 * Holds the views of one bundle tab, found once per inflated view, and fills them from the
 * cursor's current row. It sets the title, loads the bundle image into the icon with Picasso, and
 * shows a badge only when the bundle's tracks are downloaded.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.util.FontUtils;
import com.squareup.picasso.Picasso;

class MusicBundleViewHolder
{
    final ImageView icon;
    final TextView titleView;
    final View downloadedBadge;

    MusicBundleViewHolder(View view)
    {
        icon = (ImageView) view.findViewById(R.id.music_bundle_icon);
        titleView = (TextView) view.findViewById(R.id.music_bundle_title);
        downloadedBadge = view.findViewById(R.id.music_bundle_downloaded);

        // The typeface is applied once here rather than on every bind, because the same view is
        // reused across rows.
        FontUtils.applyTypeface(titleView, Typeface.NORMAL);
    }

    final void bind(Context context, Cursor cursor)
    {
        MusicBundle bundle = new MusicBundle(cursor);

        titleView.setText(bundle.title);

        // Loads the bundle image into the icon view
        Picasso.with(context).load(bundle.imagePath).into(icon);

        // Only the DOWNLOADED state shows the badge, so NONE, DOWNLOADING and DELETING all hide
        // it.
        boolean downloaded = bundle.details.tracksState == DownloadState.DOWNLOADED;

        downloadedBadge.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }
}
