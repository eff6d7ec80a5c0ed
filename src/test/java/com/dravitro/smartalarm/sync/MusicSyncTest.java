/*
 * Runs the music sync end to end against a local MusicServer serving a temporary catalogue folder,
 * whose base URL is stored as the app's catalogue preference. The tests act as the host: sync()
 * checks that a sync was requested, runs SyncAdapter.onPerformSync with the request's extras,
 * clears the request and tells status observers the sync ended, then settle() drains the main
 * looper. Rows are read back as compact strings through rows, files are checked on disk, and
 * screens are driven through HomeActivity. Every MediaPlayer created is kept in players so preview
 * playback can be checked.
 */
package com.dravitro.smartalarm.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.musicserver.MusicServer;
import com.dravitro.smartalarm.HostContentResolver;
import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.app.MusicBundleDeleteService;
import com.dravitro.smartalarm.app.MusicTrackDeleteService;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The music jobs against the replacement catalogue server (stubs/com/dravitro/musicserver) serving a
 * folder written here: bundle "calm" (rain, waves; 24 px icon) and "forest" (birds; 32 px icon).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSyncTest {
    /**
     * Provider authority the sync account is set up for; used to read sync status and to acquire
     * the provider client.
     */
    private static final String AUTH = "com.dravitro.smartalarm.googleplay.paid";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's sync account; status lookups and onPerformSync use it.
     */
    private final Account account = GenericAccountService.getSyncAccount();
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * Process-wide handler saved before each test and put back in stopServer.
     */
    private Thread.UncaughtExceptionHandler handler;
    private MusicServer server;
    private File catalogue;

    @Before
    public void startServer() throws Exception {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // A fresh catalogue per test: bundle calm with two tracks and a 24 px icon, forest with
        // one track and a 32 px icon.
        catalogue = temp.newFolder("catalogue");
        bundle("calm", "Calm", 24, "rain.mp3", "waves.mp3");
        bundle("forest", "Forest", 32, "birds.mp3");
        server = new MusicServer(catalogue);
        // The app fetches from whatever base URL the server reports; rows strips that address so
        // expected strings hold for any run.
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("music_catalog_url", server.getBaseUrl()).commit();
        // the host's media: every source plays for a minute; new players are kept
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void stopServer() {
        server.stop();
        // SyncAdapter's constructor replaces the process-wide handler
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void bundle(String id, String name, int iconSize, String... tracks) throws Exception {
        File dir = new File(catalogue, id);
        dir.mkdirs();
        // bundle.properties gives the bundle's name and the description "All <name>", which become
        // its title and summary.
        write(new File(dir, "bundle.properties"), "name=" + name + "\ndescription=All " + name + "\n");
        // An all-black PNG whose width marks which icon a tab shows or which version was kept.
        ImageIO.write(new BufferedImage(iconSize, iconSize, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "icon.png"));
        for (String track : tracks) {
            // Each track file holds its own relative path, so sizes follow from the names:
            // calm/rain.mp3 is 13 bytes, calm/waves.mp3 14 and forest/birds.mp3 16, giving calm 27
            // bytes in all.
            write(new File(dir, track), id + "/" + track);
        }
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The host's part: it runs the requested sync through the adapter; then no sync is active. */
    private SyncResult sync() throws Exception {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTH);
        // Fails unless something asked for a sync since the last call, which is why tests call
        // MusicSync.requestMusicSync() or tap Download first.
        assertTrue("a sync was requested", status.syncRequests > 0);
        SyncResult result = new SyncResult();
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(AUTH)) {
            // autoInitialize and allowParallelSyncs are both false; try-with-resources closes the
            // client once the sync returns.
            new SyncAdapter(app, false, false).onPerformSync(account, status.syncExtras, AUTH, client, result);
        }
        // Clearing the count makes the next sync() demand a new request.
        status.syncRequests = 0;
        // Iterates over a copy, so observers that unregister while notified don't disturb the
        // loop; notifying after the reset tells them the sync has finished.
        for (SyncStatusObserver observer : new ArrayList<SyncStatusObserver>(HostContentResolver.observers)) {
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
        settle();
        return result;
    }

    /** Also lets time pass, twice, for Picasso's delayed batches. */
    private static void settle() throws Exception {
        // idleFor advances the main looper's clock by a second, running work posted for that time;
        // the last settle runs whatever that released.
        for (int i = 0; i < 2; i++) {
            Screens.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Screens.settle();
    }

    /** Rows as "a|b|c", with this run's server address left out. */
    private String rows(Uri uri, String where, String... columns) {
        List<String> rows = new ArrayList<String>();
        // All columns, ordered by _id so row order is stable; each named column is read as a
        // string, and SQL NULL shows as "null" in the joined text.
        Cursor c = app.getContentResolver().query(uri, null, where, null, "_id");
        while (c.moveToNext()) {
            List<String> row = new ArrayList<String>();
            for (String column : columns) {
                row.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
            rows.add(String.join("|", row));
        }
        c.close();
        // List.toString gives "[a|b, c|d]"; removing the base URL leaves url columns as bare paths
        // such as /musics/calm/rain.mp3.
        return rows.toString().replace(server.getBaseUrl(), "");
    }

    private String states() {
        // Each bundle's product id and the ordinal of its music_tracks_state.
        return rows(MusicBundleContract.CONTENT_URI, null, "music_bundle_product_id", "music_bundle_music_tracks_state");
    }

    private String tracks() {
        // Non-preloaded tracks with their source-state ordinal and local file path, which is null
        // while no file is stored.
        return rows(MusicTrackTable.contentUri, "preloaded=0", "music_track_product_id", "music_track_source_state",
                "music_track_source_path");
    }

    private String catalogueRows() {
        // All bundles, then all tracks including the preloaded ones, each with _id so kept and
        // newly given ids can be checked.
        return rows(MusicBundleContract.CONTENT_URI, null, "_id", "music_bundle_product_id", "music_bundle_title",
                "music_bundle_music_tracks_count", "music_bundle_music_tracks_size")
                + rows(MusicTrackTable.contentUri, null, "_id", "music_track_product_id", "music_track_music_bundle_id");
    }

    private String path(String trackId) {
        // Strips the list brackets from the single row, leaving the file path.
        return rows(MusicTrackTable.contentUri, "product_id='" + trackId + "'", "music_track_source_path").replaceAll("[\\[\\]]", "");
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts of each row of a list. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Each row view is built afresh with no recycled view, so rows off screen are included
            // and their text reflects the adapter's current data.
            collect(list.getAdapter().getView(i, null, list), row);
            texts.add(row.toString().trim());
        }
        return texts;
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden TextViews are skipped, so labels made invisible drop out of the row text; other
        // non-group views add nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static ViewGroup tabs(HomeActivity activity) {
        // The tab strip is the pager container's first child; its children are the bundle tabs in
        // order.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_container)).getChildAt(0);
    }

    /** First start, first sync, back from the tutorial, then the music screen from the drawer. */
    private HomeActivity musicScreen() throws Exception {
        HomeActivity activity = Screens.startHome().get();
        // The first start requests a sync; running it fills the catalogue before the music screen
        // opens.
        sync();
        activity.onBackPressed();
        activity.findViewById(R.id.menu_music).performClick();
        settle();
        return activity;
    }

    /** Forest's tab, Download, and the sync the tap requests. */
    private void downloadForest(HomeActivity activity) throws Exception {
        tabs(activity).getChildAt(1).performClick();
        settle();
        activity.findViewById(R.id.music_bundle_download).performClick();
        settle();
        // The tap marks forest with state 1 before any file is fetched while calm stays 0, and the
        // button turns into Stop with the progress bar shown.
        assertEquals("[calm|0, forest|1]", states());
        assertEquals("Stop", text(activity, R.id.music_bundle_download));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_bundle_progress).getVisibility());
        // Runs the sync the tap requested.
        sync();
    }

    private String metaData(String action, String attribute) throws Exception {
        PackageManager pm = app.getPackageManager();
        // The first service in this package that answers the action; its meta-data XML is stored
        // under the action name.
        ServiceInfo service = pm.queryIntentServices(new Intent(action).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = service.loadXmlMetaData(pm, action);
        // Skips ahead to the root element, whose android attribute is returned after the service's
        // class name.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        return service.name + " " + xml.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
    }

    @Test
    public void firstStartRequestsTheSyncThatFillsBundlesTracksAndIcons() throws Exception {
        // The manifest binds the sync adapter and the authenticator to account type com.dravitro
        // and to the provider's authority, and the provider is syncable.
        assertEquals(SyncService.class.getName() + " com.dravitro", metaData("android.content.SyncAdapter", "accountType"));
        assertEquals(SyncService.class.getName() + " " + AUTH, metaData("android.content.SyncAdapter", "contentAuthority"));
        assertEquals(GenericAccountService.class.getName() + " com.dravitro",
                metaData("android.accounts.AccountAuthenticator", "accountType"));
        assertTrue(app.getPackageManager().resolveContentProvider(AUTH, 0).isSyncable);

        Screens.startHome();
        // Starting home registers the one account, makes it syncable and auto-syncing, and asks
        // for a manual sync.
        assertArrayEquals(new Account[] {account}, AccountManager.get(app).getAccountsByType("com.dravitro"));
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTH));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTH));
        assertTrue(ShadowContentResolver.getStatus(account, AUTH).syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));

        // One update; bundles get title and summary from bundle.properties, the count and byte
        // total of their tracks (calm 13 + 14 = 27) and state 0.
        assertEquals(1, sync().stats.numUpdates);
        assertEquals("[calm|Calm|All Calm|2|27|0, forest|Forest|All Forest|1|16|0]", rows(MusicBundleContract.CONTENT_URI,
                null, "music_bundle_product_id", "music_bundle_title", "music_bundle_summary",
                "music_bundle_music_tracks_count", "music_bundle_music_tracks_size", "music_bundle_music_tracks_state"));
        // Track ids join bundle and file name without extension; source and preview urls point at
        // the server's /musics and /preview paths, calm's tracks belong to bundle 1 and birds to
        // bundle 2.
        assertEquals("[calm_rain|rain|calm_rain.mp3|13|/musics/calm/rain.mp3|/preview/calm/rain.mp3|0|1, "
                + "calm_waves|waves|calm_waves.mp3|14|/musics/calm/waves.mp3|/preview/calm/waves.mp3|0|1, "
                + "forest_birds|birds|forest_birds.mp3|16|/musics/forest/birds.mp3|/preview/forest/birds.mp3|0|2]",
                rows(MusicTrackTable.contentUri, "preloaded=0", "music_track_product_id", "music_track_title",
                        "music_track_source_name", "music_track_source_size", "music_track_source_url",
                        "music_track_preview_url", "music_track_source_state", "music_track_music_bundle_id"));
        // Each icon is stored as icons/<id>.png with exactly the server's bytes.
        for (String id : new String[] {"calm", "forest"}) {
            File icon = new File(rows(MusicBundleContract.CONTENT_URI, "product_id='" + id + "'",
                    "music_bundle_image_path").replaceAll("[\\[\\]]", ""));
            assertEquals("icons/" + id + ".png", icon.getParentFile().getName() + "/" + icon.getName());
            assertArrayEquals(Files.readAllBytes(new File(catalogue, id + "/icon.png").toPath()), Files.readAllBytes(icon.toPath()));
        }
    }

    @Test
    public void musicScreenShowsATabPerBundleWithItsIconAndTheSelectedBundlesTracksWhosePreviewPlays() throws Exception {
        HomeActivity activity = musicScreen();
        ViewGroup tabs = tabs(activity);
        // One tab per bundle with its title and its own icon, told apart by width; the first tab
        // starts selected and fills the detail panel.
        assertEquals(2, tabs.getChildCount());
        for (int i = 0; i < 2; i++) {
            View tab = tabs.getChildAt(i);
            assertEquals(i == 0 ? "Calm" : "Forest", ((TextView) tab.findViewById(R.id.music_bundle_title)).getText());
            ImageView icon = (ImageView) tab.findViewById(R.id.music_bundle_icon);
            assertEquals(i == 0 ? 24 : 32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            assertEquals(i == 0, tab.isSelected());
        }
        assertEquals("All Calm", text(activity, R.id.music_bundle_summary));
        // Track count and the 27-byte total from the catalogue; nothing is downloaded, so the
        // button offers Download and each row a Preview.
        assertEquals("2 tracks, 27 B", text(activity, R.id.music_bundle_tracks_info));
        assertEquals("Download", text(activity, R.id.music_bundle_download));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals("[rain Preview, waves Preview]", rowTexts(list).toString());

        tabs.getChildAt(1).performClick();
        settle();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("All Forest", text(activity, R.id.music_bundle_summary));
        assertEquals("[birds Preview]", rowTexts(list).toString());

        // Tapping forest's only row starts the newest player on that track's preview url and
        // activates the row's play button.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        settle();
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(app, Uri.parse(server.getBaseUrl() + "/preview/forest/birds.mp3")),
                shadowOf(player).getDataSource());
        assertTrue(list.getChildAt(0).findViewById(R.id.music_track_play).isActivated());
    }

    @Test
    public void downloadMarksTheBundleAndItsSyncFetchesTheTracksForTheTrackPicker() throws Exception {
        HomeActivity activity = musicScreen();
        downloadForest(activity);
        String birds = path("forest_birds");
        // Only forest's track is fetched: state 3 with a stored path, and the file holds the
        // server's content; calm's tracks keep state 0 and no path.
        assertEquals("[calm_rain|0|null, calm_waves|0|null, forest_birds|3|" + birds + "]", tracks());
        assertEquals("forest/birds.mp3", new String(Files.readAllBytes(new File(birds).toPath()), StandardCharsets.UTF_8));
        // With its only track fetched, forest becomes 3, the button offers Delete, the tab shows
        // the downloaded mark and the row loses Preview.
        assertEquals("[calm|0, forest|3]", states());
        assertEquals("Delete", text(activity, R.id.music_bundle_download));
        assertEquals(View.VISIBLE, tabs(activity).getChildAt(1).findViewById(R.id.music_bundle_downloaded).getVisibility());
        assertEquals("[birds]", rowTexts((ListView) activity.findViewById(android.R.id.list)).toString());

        activity.findViewById(R.id.menu_alarm).performClick();
        settle();
        activity.findViewById(R.id.alarm_wakeup_music_track).performClick();
        settle();
        List<String> picker = rowTexts((ListView) activity.findViewById(android.R.id.list));
        // The alarm's wake-up track picker lists the downloaded bundle and its track but no track
        // of calm, which was never downloaded.
        assertTrue(picker.toString(), picker.contains("Forest") && picker.contains("birds") && !picker.contains("rain"));
    }

    @Test
    public void deleteRemovesTheBundlesTrackFilesAndGivesTheirAlarmsTheDefaultTrack() throws Exception {
        HomeActivity activity = musicScreen();
        downloadForest(activity);
        // alarm 1 wakes up to birds and chills out to preloaded track 3 (1 is the default track)
        String birds = path("forest_birds");
        ContentValues values = new ContentValues();
        // Track ids 1 to 3 are the preloaded ones, 4 and 5 calm's and 6 birds, as inserted.
        values.put("wake_up_music_track_id", 6);
        values.put("wake_up_music_track_uri", Uri.fromFile(new File(birds)).toString());
        values.put("chill_out_music_track_id", 3);
        app.getContentResolver().update(AlarmContract.getAlarmUri(1), values, null, null);
        // alarm 2 has no wake-up track and chills out to birds
        values.put("wake_up_music_track_id", 0);
        values.putNull("wake_up_music_track_uri");
        values.put("chill_out_music_track_id", 6);
        values.put("chill_out_music_track_uri", Uri.fromFile(new File(birds)).toString());
        app.getContentResolver().update(AlarmContract.getAlarmUri(2), values, null, null);
        activity.findViewById(R.id.music_bundle_download).performClick();
        settle();
        // Tapping Delete sets forest to 2 and starts MusicBundleDeleteService, which the test then
        // runs itself from the last started intent.
        assertEquals("[calm|0, forest|2]", states());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent delete = started.get(started.size() - 1);
        assertEquals(MusicBundleDeleteService.class.getName(), delete.getComponent().getClassName());
        // No flags, start id 1.
        Robolectric.buildService(MusicBundleDeleteService.class, delete).create().startCommand(0, 1);
        settle();

        assertFalse(new File(birds).exists());
        assertEquals("[calm_rain|0|null, calm_waves|0|null, forest_birds|0|null]", tracks());
        assertEquals("[calm|0, forest|0]", states());
        // Only references to birds change: alarm 1's wake-up becomes default track 1 while its
        // chill-out stays 3; alarm 2's wake-up stays 0 and its chill-out becomes 1.
        assertEquals("[1|3, 0|1]", rows(AlarmContract.CONTENT_URI, "_id<3", "alarm_wake_up_music_track_id",
                "alarm_chill_out_music_track_id"));
        assertEquals("Download", text(activity, R.id.music_bundle_download));
        // The bundle reads as not downloaded again, offering Download and previews.
        assertEquals("[birds Preview]", rowTexts((ListView) activity.findViewById(android.R.id.list)).toString());
    }

    @Test
    public void theTrackDeleteServiceRemovesEveryBundleWithItsIconAndItsTracksFilesAndRows() throws Exception {
        downloadForest(musicScreen());
        List<File> files = new ArrayList<File>();
        // Two bundle icons plus the birds file; splitting on brackets, commas and spaces yields an
        // empty first piece, which is skipped.
        for (String path : (rows(MusicBundleContract.CONTENT_URI, null, "music_bundle_image_path") + path("forest_birds")).split("[\\[\\], ]+")) {
            if (!path.isEmpty()) {
                files.add(new File(path));
                assertTrue(path, files.get(files.size() - 1).exists());
            }
        }
        assertEquals(3, files.size());
        Intent intent = new Intent(app, MusicTrackDeleteService.class);
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        // Run from an explicit intent the manifest resolves; afterwards no bundle row, no
        // non-preloaded track and none of the three files remain.
        Robolectric.buildService(MusicTrackDeleteService.class, intent).create().startCommand(0, 1);
        settle();

        assertEquals("[]", rows(MusicBundleContract.CONTENT_URI, null, "_id"));
        assertEquals("[]", tracks());
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
    }

    @Test
    public void withNoNetworkTheScreenSaysSoAndNothingIsFetched() throws Exception {
        HomeActivity activity = musicScreen();
        // No active network from here on; the tap still marks forest as downloading and the sync
        // still runs, but nothing is fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        downloadForest(activity);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("[calm_rain|0|null, calm_waves|0|null, forest_birds|0|null]", tracks());
        // Forest stays at 1, still marked for download.
        assertEquals("[calm|0, forest|1]", states());
    }

    @Test
    public void aCatalogueSyncKeepsListedRowsUnderTheirIdsSweepsTheRestAndWritesNothingWhenTheServerIsGone() throws Exception {
        // The request is needed because sync() asserts one; this sync gives calm id 1, forest 2
        // and tracks rain 4, waves 5, birds 6.
        MusicSync.requestMusicSync();
        sync();
        // forest is dropped; calm loses waves, is renamed and gets a bigger icon; night is new
        for (File file : new File(catalogue, "forest").listFiles()) {
            file.delete();
        }
        new File(catalogue, "forest").delete();
        new File(catalogue, "calm/waves.mp3").delete();
        write(new File(catalogue, "calm/bundle.properties"), "name=Calm sea\n");
        bundle("night", "Night", 16, "owl.mp3");
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", new File(catalogue, "calm/icon.png"));
        MusicSync.requestMusicSync();
        sync();

        // Calm keeps id 1 with its new name and rain only (13 bytes); forest, birds and waves are
        // gone; night gets bundle id 3 and owl track id 7 ("night/owl.mp3" is 13 bytes); preloaded
        // tracks have no bundle.
        String rows = "[1|calm|Calm sea|1|13, 3|night|Night|1|13]"
                + "[1|music_a_new_day|null, 2|music_morning_birds|null, 3|music_calm_sea|null, 4|calm_rain|1, 7|night_owl|3]";
        assertEquals(rows, catalogueRows());
        // an icon file that is there is not fetched again
        File calmIcon = new File(rows(MusicBundleContract.CONTENT_URI, "_id=1", "music_bundle_image_path").replaceAll("[\\[\\]]", ""));
        // Still 24 px although the server now serves a 48 px icon.
        assertEquals(24, ImageIO.read(calmIcon).getWidth());

        server.stop();
        MusicSync.requestMusicSync();
        // With the server stopped the sync counts one I/O error and leaves every row as it was.
        assertEquals(1, sync().stats.numIoExceptions);
        assertEquals(rows, catalogueRows());
    }

    @Test
    public void aBundleIsDownloadedOnlyWhenEveryTrackFileIsThereAndAFileThatIsThereIsNotFetchedAgain() throws Exception {
        MusicSync.requestMusicSync();
        sync();
        ContentValues downloading = new ContentValues();
        downloading.put("music_tracks_state", DownloadState.DOWNLOADING.ordinal());
        // calm is being downloaded, and the server has lost waves
        app.getContentResolver().update(MusicBundleContract.getMusicBundleUri(1), downloading, null, null);
        new File(catalogue, "calm/waves.mp3").delete();
        MusicSync.downloadMusics(app, "musics");
        String rain = path("calm_rain");
        // Rain is fetched, waves fails and leaves no file, and calm falls back to 0 rather than 3
        // because not every track file is there.
        assertEquals("[calm_rain|3|" + rain + ", calm_waves|0|null, forest_birds|0|null]", tracks());
        assertFalse(new File(new File(rain).getParentFile(), "calm_waves.mp3").exists());
        assertEquals("[calm|0, forest|0]", states());

        write(new File(catalogue, "calm/waves.mp3"), "calm/waves.mp3");
        // Waves is back and rain changes on the server; after the second run rain's file still
        // holds its old text and calm reaches 3.
        write(new File(catalogue, "calm/rain.mp3"), "a new rain");
        app.getContentResolver().update(MusicBundleContract.getMusicBundleUri(1), downloading, null, null);
        MusicSync.downloadMusics(app, "musics");
        assertEquals("calm/rain.mp3", new String(Files.readAllBytes(new File(rain).toPath()), StandardCharsets.UTF_8));
        assertEquals("[calm|3, forest|0]", states());
        // the next catalogue sync keeps the download states
        String tracks = tracks();
        MusicSync.requestMusicSync();
        sync();
        assertEquals(tracks, tracks());
        assertEquals("[calm|3, forest|0]", states());
    }
}
