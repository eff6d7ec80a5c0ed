/*
 * Holds a music bundle's metadata with its TracksInfo details and converts it from a cursor row or
 * a Parcel, and into ContentValues or a Parcel. The Parcel constructor reads fields in the order
 * writeToParcel writes them, with the details last in both. Cursor columns carry a music_bundle_
 * prefix, while toContentValues writes unprefixed table column names.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

import java.io.File;

public class MusicBundle implements Parcelable
{
    public static final Parcelable.Creator<MusicBundle> CREATOR = new MusicBundleCreator();
    
    public TracksInfo details;
    
    public long id;
    public String title;
    public String summary;
    public String shortSummary;
    public String imageName;
    public Uri imageUrl;
    public File imagePath;
    public int sortOrder;
    
    /**
     * Reads the current cursor row; getColumnIndexOrThrow throws IllegalArgumentException if the
     * id or sort order column is missing. TracksInfo reads its own columns from the same row.
     */
    public MusicBundle (Cursor cursor)
    {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("music_bundle__id"));
        this.title = CursorHelper.getStringByName(cursor, "music_bundle_title");
        this.summary = CursorHelper.getStringByName(cursor, "music_bundle_summary");
        this.shortSummary = CursorHelper.getStringByName(cursor, "music_bundle_short_summary");
        this.imageName = CursorHelper.getStringByName(cursor, "music_bundle_image_name");
        this.imageUrl = CursorHelper.getUriByName(cursor, "music_bundle_image_url"); 
        this.imagePath = CursorHelper.getFileByName(cursor, "music_bundle_image_path");
        this.sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("music_bundle_sort_order"));
        this.details = new TracksInfo(cursor);
    }
    
    /**
     * Must mirror writeToParcel field by field; strings are read with the helper paired with
     * writeNullableString, so null values survive the round trip.
     */
    public MusicBundle (Parcel source)
    {
        this.id = source.readLong();
        this.title = ParcelUtils.readString(source);
        this.summary = ParcelUtils.readString(source);
        this.shortSummary = ParcelUtils.readString(source);
        this.imageName = ParcelUtils.readString(source);
        this.imageUrl = ParcelUtils.readParcelable(source, Uri.CREATOR);
        this.imagePath = ParcelUtils.readFile(source);
        this.sortOrder = source.readInt();
        this.details = new TracksInfo(source);
    }
    
    /**
     * Strings, the Uri and the File are immutable types and are shared with the source; only the
     * details are rebuilt, through the TracksInfo copy constructor.
     */
    public MusicBundle (MusicBundle copy)
    {
        this.id = copy.id;
        this.title = copy.title;
        this.summary = copy.summary;
        this.shortSummary = copy.shortSummary;
        this.imageName = copy.imageName;
        this.imageUrl = copy.imageUrl;
        this.imagePath = copy.imagePath;
        this.sortOrder = copy.sortOrder;
        this.details = new TracksInfo(copy.details);
    }
    
    public Uri getUri ()
    {
        return MusicBundleContract.getMusicBundleUri(this.id);
    }
    
    /**
     * Falls back to the localized built-in tracks label only when id is 0 and the title is null or
     * empty. A bundle with id 5 and an empty title returns that empty title.
     */
    public String getDisplayTitle (Context context)
    {
        String result = this.title;
        
        if (this.id == 0 && TextUtils.isEmpty(result))
        {
            result =  context.getString(R.string.built_in_tracks);
        }
        
        return result;
    }
    
    /**
     * Writes every column rather than a diff; an id of 0 is stored as SQL NULL. The details add
     * their own columns to the same ContentValues.
     */
    public ContentValues toContentValues ()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", this.id == 0 ? null : this.id);
        contentValues.put("title", this.title);
        contentValues.put("summary", this.summary);
        contentValues.put("short_summary", this.shortSummary);
        contentValues.put("image_name", this.imageName);
        ContentValuesHelper.putUri(contentValues, "image_url", this.imageUrl);
        ContentValuesHelper.putFile(contentValues, "image_path", this.imagePath);
        contentValues.put("sort_order", this.sortOrder);
        this.details.fillContentValues(contentValues);
        return contentValues ;
    }
    
    @Override
    public int describeContents ()
    {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: id, four strings, image URL, image path, sort
     * order, then details.
     */
    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        dest.writeLong(this.id);
        ParcelUtils.writeNullableString(dest, title);
        ParcelUtils.writeNullableString(dest, summary);
        ParcelUtils.writeNullableString(dest, shortSummary);
        ParcelUtils.writeNullableString(dest, imageName);
        ParcelUtils.writeParcelable(dest, flags, imageUrl);
        ParcelUtils.writeFile(dest, imagePath);
        dest.writeInt(sortOrder);
        this.details.writeToParcel(dest);
    }
    
}
