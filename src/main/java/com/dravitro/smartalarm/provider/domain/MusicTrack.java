/*
 * Describes one music track that is either bundled with the app as a resource or backed by source
 * info, and loads it from a joined cursor or a Parcel. Title lookup and playback URI resolution
 * choose between those two origins, using resources named by productId for bundled tracks.
 * toContentValues and writeToParcel flatten the track, then hand the nested SourceInfo the same
 * ContentValues or Parcel so it can append its own fields.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class MusicTrack implements Parcelable {

    /**
     * Typed Creator that the Parcelable framework uses to rebuild tracks through the Parcel
     * constructor.
     */
    public static final Creator<MusicTrack> CREATOR = new MusicTrackCreator();

    public final long id;
    public final boolean preloaded;
    public final long musicBundleId;
    public final String productId;
    private final String title;
    public final Uri previewUrl;

    public final SourceInfo sourceInfo;

    public MusicTrack(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("music_track__id"));
        // The flag is stored as an integer; only exactly 1 counts as preloaded, and any other
        // value reads as false.
        preloaded = cursor.getInt(cursor.getColumnIndexOrThrow("music_track_preloaded")) == 1;
        musicBundleId = cursor.getLong(cursor.getColumnIndexOrThrow("music_track_music_bundle_id"));
        productId = CursorHelper.getStringByName(cursor, "music_track_product_id");
        title = CursorHelper.getStringByName(cursor, "music_track_title");
        previewUrl = CursorHelper.getUriByName(cursor, "music_track_preview_url");
        sourceInfo = new SourceInfo(cursor);
    }

    /**
     * Field order here must mirror writeToParcel, with SourceInfo reading the remaining values
     * last.
     */
    public MusicTrack(Parcel in) {
        id = in.readLong();
        preloaded = in.readInt() == 1;
        musicBundleId = in.readLong();
        productId = ParcelUtils.readString(in);
        title = ParcelUtils.readString(in);
        previewUrl = ParcelUtils.readParcelable(in, Uri.CREATOR);
        sourceInfo = new SourceInfo(in);
    }

    public Uri getUri() {
        return MusicTrackTable.uriForId(id);
    }

    /**
     * A stored non-empty title wins. Otherwise productId must name a string resource in this
     * package, because getIdentifier returns 0 when nothing matches and getString needs a real
     * resource ID.
     */
    public String getTitle(Context context) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        final Resources res = context.getResources();
        int titleResId = res.getIdentifier(productId, "string", context.getPackageName());
        return context.getString(titleResId);
    }

    public ContentValues toContentValues() {
        final ContentValues v = new ContentValues();
        // An ID of 0 marks a track that is not yet stored, so _id is written as null and the
        // database can assign one on insert.
        v.put("_id", id == 0 ? null : id);
        v.put("preloaded", preloaded ? 1 : 0);
        v.put("music_bundle_id", musicBundleId);
        v.put("product_id", productId);
        v.put("title", title);
        v.put("preview_url", previewUrl != null ? previewUrl.toString() : null);
        sourceInfo.fillContentValues(v);

        return v;
    }

    public Uri getPlaybackUri(Context context) {
        if (preloaded) {
            final Resources res = context.getResources();
            int rawResId = res.getIdentifier(productId, "raw", context.getPackageName());
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResId);
        }

        return sourceInfo.path == null ? previewUrl : Uri.fromFile(sourceInfo.path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicTrack)) return false;

        final MusicTrack that = (MusicTrack) o;

        if (id != that.id) return false;
        if (musicBundleId != that.musicBundleId) return false;
        if (preloaded != that.preloaded) return false;
        if (previewUrl != null ? !previewUrl.equals(that.previewUrl) : that.previewUrl != null)
            return false;
        if (productId != null ? !productId.equals(that.productId) : that.productId != null)
            return false;
        if (!sourceInfo.equals(that.sourceInfo)) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its two halves; for id 0x100000002 that gives
        // (int) 0x100000003, which is 3. The remaining fields use the usual 31 multiplier and
        // cover the same fields that equals compares.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (preloaded ? 1 : 0);
        result = 31 * result + (int) (musicBundleId ^ (musicBundleId >>> 32));
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (previewUrl != null ? previewUrl.hashCode() : 0);
        result = 31 * result + sourceInfo.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MusicTrack{");
        sb.append("id=").append(id);
        sb.append(", preloaded=").append(preloaded);
        sb.append(", musicBundleId=").append(musicBundleId);
        sb.append(", productId=").append(productId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", previewUrl=").append(previewUrl);
        sb.append(", sourceInfo=").append(sourceInfo);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(preloaded ? 1 : 0);
        dest.writeLong(musicBundleId);
        ParcelUtils.writeNullableString(dest, productId);
        ParcelUtils.writeNullableString(dest, title);
        ParcelUtils.writeParcelable(dest, flags, previewUrl);
        sourceInfo.writeToParcel(dest, flags);
    }
}
