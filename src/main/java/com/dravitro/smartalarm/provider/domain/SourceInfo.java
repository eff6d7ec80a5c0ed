/*
 * Describes a music track's download source (state, size, name, URL and local file) as final
 * fields set once by a constructor. It is read from a joined cursor row or a Parcel and written
 * back into ContentValues or a Parcel. name, url and path may be null: equals, hashCode and the
 * ContentValues writer all handle null for these three. state is read without a null check.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

import java.io.File;

public class SourceInfo {

	public final DownloadState state;
	public final int size;
	public final String name;
	public final Uri url;
	public final File path;
	
	//-----------------------------------------------------------------------------------------------------------
	
	public SourceInfo(Cursor cursor) {
		// Cursor columns carry the music_track_source_ prefix of a joined query, while
		// fillContentValues writes the shorter source_ keys.
		state = CursorHelper.getEnumByName(cursor, "music_track_source_state", DownloadState.values());
		size = cursor.getInt(cursor.getColumnIndexOrThrow("music_track_source_size"));
		name = CursorHelper.getStringByName(cursor, "music_track_source_name");
		url = CursorHelper.getUriByName(cursor, "music_track_source_url");
		path = CursorHelper.getFileByName(cursor, "music_track_source_path");
	}

	/**
	 * The read order (state, size, name, url, path) must match writeToParcel exactly, or later
	 * fields are read from the wrong bytes.
	 */
	public SourceInfo(Parcel parcel) {
		state = ParcelUtils.readEnum(parcel, DownloadState.values());
		size = parcel.readInt();
		name = ParcelUtils.readString(parcel);
		url = ParcelUtils.readParcelable(parcel, Uri.CREATOR);
		path = ParcelUtils.readFile(parcel);
	}

	//-----------------------------------------------------------------------------------------------------------
	
	public void fillContentValues(ContentValues values) {
		ContentValuesHelper.putEnum(values, "source_state", state);
		values.put("source_size", size);
		values.put("source_name", name);		
		// The Uri is stored as its string form, and a null url is stored as null rather than as
		// text.
		values.put("source_url", (url == null ? null : url.toString()));
		ContentValuesHelper.putFile(values, "source_path", path);
	}

	public void writeToParcel(Parcel parcel, int flags) {
		ParcelUtils.writeEnum(parcel, state);
		parcel.writeInt(size);
		ParcelUtils.writeNullableString(parcel, name);
		ParcelUtils.writeParcelable(parcel, flags, url);	
		ParcelUtils.writeFile(parcel, path);	
	}

	//-----------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean equals(Object src) {
		// Fields are compared cheapest first. Each nullable field treats two nulls as equal, so
		// two infos with all-null name, url and path still match on the remaining fields.
		boolean equal = true;
		if (this == src) {
		} else if (!(src instanceof SourceInfo)) {
			equal = false;
		} else {
			final SourceInfo info = (SourceInfo) src;
			if (size != info.size) {
				equal = false;
			} else if (!(name != null ? name.equals(info.name) : info.name == null)) {
				equal = false;
			} else if (state != info.state) {
				equal = false;
			} else if (!(url != null ? url.equals(info.url) : info.url == null)) {
				equal = false;
			} else if (path != null ? !path.equals(info.path) : info.path != null) {
				equal = false;
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals, with 0 standing in for a null name, url or path, so
		// equal objects hash alike.
		int hashCode = state.hashCode();
		hashCode = 31 * hashCode + size;
		hashCode = 31 * hashCode + (name != null ? name.hashCode() : 0);
		hashCode = 31 * hashCode + (url != null ? url.hashCode() : 0);
		hashCode = 31 * hashCode + (path != null ? path.hashCode() : 0);
		return hashCode;		
	}

	@Override
	public String toString() {
		final StringBuffer text = new StringBuffer("SourceInfo{");
		text.append("state=").append(state);
		text.append(", size=").append(size);
		text.append(", name=\'").append(name).append('\'');
		text.append(", url=").append(url);
		text.append(", path=").append(path);
		text.append('}');
		return text.toString();
	}

	//-----------------------------------------------------------------------------------------------------------
	
}
