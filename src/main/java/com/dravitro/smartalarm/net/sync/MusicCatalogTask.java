/*
 * Syncs the in-app music catalogue by downloading the product list and turning it into one batch
 * of content-provider operations on the bundle and track tables. parse first flags every bundle
 * and every non-preloaded track as deleted. Each product in the reply is then inserted or updated
 * with deleted reset to 0, and its track operations follow it. Two final deletes drop whatever is
 * still flagged, so rows missing from the reply disappear once the caller applies the public
 * operations list in order. Existing bundles and tracks are looked up through the content resolver
 * while the reply is being read.
 */
package com.dravitro.smartalarm.net.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.stream.JsonReader;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.net.HttpFetchTask;
import com.dravitro.smartalarm.provider.SqlArguments;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.Lists;

import java.io.IOException;
import java.util.ArrayList;

public class MusicCatalogTask extends HttpFetchTask {

	public final ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

	private final String appPackage = "YOUR_APP_ID";
	private final SyncResult syncResult;
	private final String density;
	private String languageCode;

	public MusicCatalogTask(Context context, SyncResult syncResult) {
		super(context);
		this.syncResult = syncResult;

		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		this.languageCode = (config.locale == null) ? "" : config.locale.getLanguage();
		// zh is sent as zh-Hans; any other language code passes through unchanged, and no locale
		// gives an empty code.
		this.languageCode = languageCode.equals("zh") ? "zh-Hans" : languageCode;
		// Screen density as a string; for example, a densityDpi of 480 becomes 480dpi.
		this.density = res.getDisplayMetrics().densityDpi + "dpi";
	}

	/**
	 * Queues one update or insert per track after its bundle's slot. A bundleId of -1 means the
	 * bundle is new in this batch, so the track takes music_bundle_id from the result of the
	 * operation at bundleIndex instead of a fixed id.
	 */
	private void syncTracks(ArrayList<ContentValues> tracks, long bundleId, int bundleIndex) {
		final Uri contentUri = MusicTrackTable.contentUri;
		for (ContentValues values: tracks) {
			String product_id = values.getAsString("product_id");
			MusicTrack track = MusicTrackTable.getTrackByProductId(context.getContentResolver(), product_id);
			if (track != null) {
				ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(contentUri);
				// Parsed values and a new date_modified are written only when some parsed field
				// differs. The bundle link and deleted=0 are written either way, which keeps the
				// track from the final delete.
				if (hasChanges(track.toContentValues(), values)) {
					op.withValues(values);
					op.withValue("date_modified", System.currentTimeMillis());
				}

				if (bundleId == -1L) {
					op.withValueBackReference("music_bundle_id", bundleIndex);
				} else {
					op.withValue("music_bundle_id", bundleId);
				}

				op.withValue("deleted", 0);
				op.withSelection("product_id=?", new String[] { product_id });
				operations.add(op.build());
			} else {
				ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(contentUri);
				op.withValues(values);
				if (bundleId == -1L) {
					op.withValueBackReference("music_bundle_id", bundleIndex);
				} else {
					op.withValue("music_bundle_id", bundleId);
				}
				// New tracks start with no download state and a fresh modification time.
				op.withValue("source_state", DownloadState.NONE.ordinal());
				op.withValue("date_modified", System.currentTimeMillis());
				operations.add(op.build());
			}
		}
	}

	/**
	 * Returns true if the two {@link ContentValues} objects have different values, false otherwise.
	 */
	private static boolean hasChanges(ContentValues from, ContentValues to) {
		// Only keys present in to are compared, so from {title=A, size=1} and to {title=A} give
		// false; a null or empty side counts as no change. Values use equals, so an Integer 5 and
		// a Long 5 count as different.
		if (from == null || to == null || to.size() == 0) {
			return false;
		}
		for (String key : to.keySet()) {
			Object toValue = to.get(key);
			Object fromValue = from.get(key);

			if (fromValue == null) {
				if (toValue != null) {
					return true;
				}
			} else if (!fromValue.equals(toValue)) {
				return true;   
			}       
		}
		return false;
	}

	/**
	 * Parses the "products" array and queues the bundle and track operations.
	 */
	private void parseProducts(JsonReader reader) throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			// Reserve a slot for the bundle operation so that track
			// operations can back-reference its index
			int bundleIndex = operations.size();
			// This placeholder is replaced by set once the product is read; if reading throws
			// first, the null stays in the list. With the two flag updates already queued, the
			// first product's slot is index 2, and if it has three tracks at 3 to 5, the next
			// product's slot is 6.
			operations.add(null);

			ContentValues bundle = new ContentValues();
			ArrayList<ContentValues> tracks = null;

			reader.beginObject();  // {
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("id")) {
					bundle.put("product_id", reader.nextString());
				} else if (name.equals("name")) {
					bundle.put("title", reader.nextString());
				} else if (name.equals("description")) {
					bundle.put("summary", reader.nextString());
				} else if (name.equals("description-short")) {
					bundle.put("short_summary", reader.nextString());
				} else if (name.equals("image-link")) {
					bundle.put("image_url", reader.nextString());
				} else if (name.equals("image-local")) {
					bundle.put("image_name", reader.nextString());
				} else if (name.equals("sort-order")) {
					bundle.put("sort_order", reader.nextInt());
				} else if (name.equals("tracks")) {
					tracks = parseTracks(reader);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();   // }


			// -1 marks a bundle not yet in the database; syncTracks checks for it to choose a
			// back-reference.
			long bundleId = -1;
			Uri contentUri = MusicBundleContract.CONTENT_URI;
			String product_id = bundle.getAsString("product_id");
			MusicBundle existingBundle = MusicBundleContract.loadMusicBundle(context.getContentResolver(), product_id);
			if (existingBundle != null) {
				// bundle exists, trigger a content provider update
				bundleId = existingBundle.id;

				ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(contentUri);
				// As with tracks, values are rewritten only on change, but deleted=0 is always set
				// so the bundle outlasts the final delete.
				if (hasChanges(existingBundle.toContentValues(), bundle)) {
					op.withValues(bundle);
					op.withValue("date_modified", System.currentTimeMillis());
				}
				op.withValue("deleted", 0);
				op.withSelection("product_id=?", new String[] { product_id });
				operations.set(bundleIndex, op.build());
			} else {
				// create new bundle entry
				ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(contentUri);
				op.withValues(bundle);
				// New bundles start with no track download state.
				op.withValue("music_tracks_state", DownloadState.NONE.ordinal());
				op.withValue("date_modified", System.currentTimeMillis());
				operations.set(bundleIndex, op.build());
			}


			// now synchronize the tracks

			if (tracks != null && tracks.size() > 0) {
				syncTracks(tracks, bundleId, bundleIndex);
			}
		}
		reader.endArray();
	}

	/**
	 * Parses a "tracks" array into a list of track values.
	 */
	private ArrayList<ContentValues> parseTracks(JsonReader reader) throws IOException {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		reader.beginArray();
		while (reader.hasNext()) {
			ContentValues values = new ContentValues();
			reader.beginObject();  // {
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("id")) {
					values.put("product_id", reader.nextString());
				} else if (name.equals("title")) {
					values.put("title", reader.nextString());
				} else if (name.equals("name")) {
					values.put("source_name", reader.nextString());
				} else if (name.equals("total-bytes")) {
					// total-bytes is read with nextInt, so it must fit in an int.
					values.put("source_size", reader.nextInt());
				} else if (name.equals("link")) {
					values.put("source_url", reader.nextString());
				} else if (name.equals("preview-link")) {
					values.put("preview_url", reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();   // }

			list.add(values);
		}
		reader.endArray();
		return list;
	}
	
	@Override
    protected void parse(JsonReader reader) throws IOException {
		operations.clear();

		//
		// Mark all bundles and the non-preloaded tracks as deleted
		//
		ContentProviderOperation.Builder partOp = ContentProviderOperation
				.newUpdate(SqlArguments.withoutNotify(MusicBundleContract.CONTENT_URI))
				.withValue("deleted", 1);
		// With no selection, this flags every bundle row.
		operations.add(partOp.build());

		partOp = ContentProviderOperation
				.newUpdate(SqlArguments.withoutNotify(MusicTrackTable.contentUri))
				.withValue("deleted", 1)
				.withSelection("preloaded=0", null);
		// Preloaded tracks are not flagged, so the final track delete leaves them alone unless
		// they were already flagged.
		operations.add(partOp.build());


		//
		// Browse JSON response
		//
		reader.beginObject(); // { 
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("status")) {
				// status and version are consumed and ignored.
				reader.nextInt();
			} else if (name.equals("version")) {
				reader.nextInt();
			} else if (name.equals("products")) {
				parseProducts(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();   // }


		//
		// Delete leftover bundles
		//
		partOp = ContentProviderOperation
				.newDelete(SqlArguments.withoutNotify(MusicBundleContract.CONTENT_URI))
				.withSelection("deleted=1", null);
		// These deletes run last, so only rows that no product set back to deleted=0 are removed.
		operations.add(partOp.build());

        partOp = ContentProviderOperation
				.newDelete(SqlArguments.withoutNotify(MusicTrackTable.contentUri))
				.withSelection("deleted=1", null);
		operations.add(partOp.build());
    }

    @Override
	public Uri buildUrl() {
		// "music_catalog_url" points the catalogue at another server, e.g. http://127.0.0.1:8080.
		Uri.Builder uriBuilder = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("music_catalog_url", "https://cms.vendor.example")).buildUpon();
		// The query carries the app id, the density string and the language code built in the
		// constructor.
		uriBuilder.appendEncodedPath("inappstore/smartalarm/smartalarm.php");
		uriBuilder.appendQueryParameter("app_id", appPackage);
		uriBuilder.appendQueryParameter("device", density);
		uriBuilder.appendQueryParameter("lg", languageCode);
		return uriBuilder.build();
    }
}
