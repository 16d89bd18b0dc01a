/*
 * Robolectric tests that run the whole app against a local HTTP server. Start.serve starts that
 * server over a temporary folder holding two .mp3 files and one app image, and also routes the
 * app's HTTP requests to it. Each test builds MainActivity and waits in settle until the counted
 * background tasks and the main looper are done. It then reaches the pager's fragments through
 * Start.page and checks lists, dialogs, toasts, the player screen, files and stored preferences.
 * Stopping the server partway through a test is how failed network calls are produced.
 */
package com.renvatia.fahad_shah;

import static com.renvatia.fahad_shah.Start.page;
import static com.renvatia.fahad_shah.Start.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Gives each test a fresh root, deleted afterwards, so served files don't carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Read before any test clears it, so tests that set the network to null can put the original
     * back.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    /**
     * The folder that SongsManager lists and that mp3_play downloads into.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), configuration.app_folder);

    @Before
    public void serve() throws Exception {
        // These bytes are compared later with the downloaded copy.
        Files.write(tmp.newFile("Naat One.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(tmp.newFile("Second Naat.mp3").toPath(), new byte[]{4, 5});
        tmp.newFolder("apps");
        // A 4 by 4 image whose name minus .png becomes the app's package in the more-apps list;
        // its width of 4 is checked after decoding.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("apps/com.example.quran.png"));
        server = Start.serve(tmp.getRoot());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private ActivityController<MainActivity> start() throws Exception {
        // setup carries the activity through create, start, resume and visible; settle then waits
        // for the online list load to end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    private static String[] rows(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // A null convert view makes the adapter build each row fresh, and the text read is
            // whatever the row's textView shows.
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(R.id.textView)).getText().toString();
        }
        return rows;
    }

    private mp3_play play(MainActivity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call consumes the start
        // that the last tap fired.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        mp3_play player = Robolectric.buildActivity(mp3_play.class, intent).setup().get();
        // Lets the asynchronous prepare finish, so the player has started by the time it is
        // returned.
        settle();
        return player;
    }

    private static ListView list(online_renvatia online) {
        return (ListView) online.getView().findViewById(R.id.listView);
    }

    private online_renvatia online(MainActivity activity) {
        return page(activity, online_renvatia.class);
    }

    private more_apps moreApps(MainActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Waits for the more-apps page, reached at index 2, to finish loading.
        settle();
        return page(activity, more_apps.class);
    }

    @Test
    public void startShowsTheThreeTabs() throws Exception {
        MainActivity activity = start().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(page(activity, online_renvatia.class).isAdded());
        assertTrue(page(activity, offline_list.class).isAdded());
        assertTrue(moreApps(activity).isAdded());
    }

    @Test
    public void onlineListLoadsBehindTheDialog() throws Exception {
        // Built without settle, so the progress dialog is caught while the list is still loading.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        assertEquals("Loading Naats List....!", shadowOf((ProgressDialog) dialog).getMessage());
        settle();
        // The dialog is dismissed once the load has finished.
        assertFalse(dialog.isShowing());
        // Rows come in the server's sorted name order, with .mp3 dropped.
        assertArrayEquals(new String[]{"Naat One", "Second Naat"}, rows(list(online(activity))));
    }

    @Test
    public void noConnectionShowsThePanelUntilATapLoads() throws Exception {
        // A null active network makes ConnectionDetector report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start().get();
        online_renvatia online = online(activity);
        assertEquals(View.VISIBLE, online.nointernet.getVisibility());
        online.nointernet.performClick();
        settle();
        // A tap made while still offline loads nothing.
        assertEquals(0, list(online).getCount());

        // With the original network back, the next tap hides the panel and loads both tracks.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        online.nointernet.performClick();
        settle();
        assertEquals(View.GONE, online.nointernet.getVisibility());
        assertEquals(2, list(online).getCount());
    }

    @Test
    public void searchFiltersTapsPickTheFilteredTrackAndTheClearButtonRestores() throws Exception {
        MainActivity activity = start().get();
        online_renvatia online = online(activity);
        // The filter ignores case: SECOND n still matches Second Naat, and only that row is left.
        online.inputSearch.setText("SECOND n");
        assertArrayEquals(new String[]{"Second Naat"}, rows(list(online)));
        assertEquals(View.VISIBLE, online.del_text.getVisibility());
        // Row 0 of the filtered list must open Second Naat rather than the first loaded track, so
        // a tap resolves through the filter to the track's place in the full list.
        online.adapter.getView(0, null, list(online)).performClick();
        assertEquals("Second Naat", ((TextView) play(activity).findViewById(R.id.track_title)).getText().toString());
        // The clear button empties the text, hides itself and brings back both rows.
        online.del_text.performClick();
        assertEquals("", online.inputSearch.getText().toString());
        assertEquals(View.GONE, online.del_text.getVisibility());
        assertEquals(2, list(online).getCount());
    }

    @Test
    public void tappingAnOnlineRowPlaysItsTrack() throws Exception {
        MainActivity activity = start().get();
        online_renvatia online = online(activity);
        online.adapter.getView(1, null, list(online)).performClick();
        mp3_play player = play(activity);
        assertEquals("Second Naat", ((TextView) player.findViewById(R.id.track_title)).getText().toString());
        // The space in the title reaches the player escaped as %20.
        assertEquals(DataSource.toDataSource("http://media-host.example/Second%20Naat.mp3"), shadowOf(player.mp).getDataSource());
        // Already playing, because the prepared listener starts playback without a tap.
        assertTrue(player.mp.isPlaying());
        player.play_pause.performClick();
        assertFalse(player.mp.isPlaying());
        assertEquals("Play", player.play_pause.getText().toString());
    }

    @Test
    public void downloadSavesTheTrackOrSaysItFailed() throws Exception {
        MainActivity activity = start().get();
        online_renvatia online = online(activity);
        online.adapter.getView(0, null, list(online)).performClick();
        mp3_play player = play(activity);
        // The download runs as a counted task, so settle waits for both the toast and the file.
        player.findViewById(R.id.download).performClick();
        settle();
        assertEquals("Bayan Downloaded Successfully..!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(downloads, "Naat One.mp3").toPath()));

        // With the server down the second download fails, and its partial file must not be left
        // behind.
        server.stop(0);
        online.adapter.getView(1, null, list(online)).performClick();
        play(activity).findViewById(R.id.download).performClick();
        settle();
        assertEquals("Download Failed..!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads, "Second Naat.mp3").exists());
    }

    @Test
    public void offlineListShowsTheMp3FilesEachTimeTheTabShows() throws Exception {
        MainActivity activity = start().get();
        offline_list offline = page(activity, offline_list.class);
        // There are no downloads yet, so the empty notice shows.
        assertEquals(View.VISIBLE, offline.nooffline.getVisibility());
        assertEquals(View.GONE, offline.lv.getVisibility());

        downloads.mkdirs();
        Files.write(new File(downloads, "Naat One.mp3").toPath(), new byte[]{1});
        // notes.txt checks that only .mp3 files are listed.
        Files.write(new File(downloads, "notes.txt").toPath(), new byte[]{1});
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Switching to the tab rereads the folder, so the file added after start now shows.
        settle();
        assertEquals(View.GONE, offline.nooffline.getVisibility());
        assertArrayEquals(new String[]{"Naat One"}, rows(offline.lv));
        // The offline URL is the file's full path, which mp3_play hands straight to the player.
        assertEquals(new File(downloads, "Naat One.mp3").getPath(), offline_list.lec_url.get(0));

        // A pager opened on this tab marks it visible before its view exists.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).create();
        ((ViewPager) opened.get().findViewById(R.id.pager)).setCurrentItem(1);
        // The pager is set to this tab before start, yet the tab still fills once its view exists.
        opened.start().postCreate(null).resume().visible();
        assertArrayEquals(new String[]{"Naat One"}, rows(page(opened.get(), offline_list.class).lv));
    }

    @Test
    public void tappingAnOfflineRowPlaysTheFileWithoutDownload() throws Exception {
        downloads.mkdirs();
        File file = new File(downloads, "Naat One.mp3");
        Files.write(file.toPath(), new byte[]{1});
        MainActivity activity = start().get();
        ListView list = page(activity, offline_list.class).lv;
        list.performItemClick(null, 0, 0);
        mp3_play player = play(activity);
        // An offline track plays from its local path, and the download button is hidden.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player.mp).getDataSource());
        assertEquals(View.GONE, player.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void longPressThenRemoveDeletesTheFileAndRow() throws Exception {
        downloads.mkdirs();
        File file = new File(downloads, "Naat One.mp3");
        Files.write(file.toPath(), new byte[]{1});
        offline_list offline = page(start().get(), offline_list.class);
        // Calls the long-press listener for row 0 directly, and settle then lets the option popup
        // show.
        offline.lv.getOnItemLongClickListener().onItemLongClick(offline.lv, null, 0, 0);
        settle();
        // The latest popup's content is a list of options; item 0 deletes the file, removes its
        // row and shows a toast.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertFalse(file.exists());
        assertEquals(0, offline.lv.getCount());
        assertEquals("Bayan Deleted Successfully..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsShowTheirImagesAndAreCachedInPlaceOfTheOldList() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The cache is seeded with size 2 and a stale entry at index 1. After a load, size becomes
        // 1 and pid_1 is gone, so the cache is replaced rather than merged.
        prefs.edit().putInt("size", 2).putString("pid_1", "old.app").putString("img_1", "old.png").commit();
        more_apps apps = moreApps(start().get());
        assertEquals(1, apps.lv.getCount());
        // getView starts the image fetch, and settle waits for the fetched image to replace the
        // placeholder.
        ImageView image = (ImageView) apps.lv.getAdapter().getView(0, null, apps.lv);
        settle();
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(1, prefs.getInt("size", 0));
        assertEquals("com.example.quran", prefs.getString("pid_0", null));
        assertEquals("http://www.media-host.example/apps/com.example.quran.png", prefs.getString("img_0", null));
        assertNull(prefs.getString("pid_1", null));
    }

    @Test
    public void withNoConnectionTheCachedAppsShowAndATapSaysSo() throws Exception {
        // A cached entry whose image URL points at the served app image.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("size", 1)
                .putString("pid_0", "com.example.cached").putString("img_0", "http://www.media-host.example/apps/com.example.quran.png").commit();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        more_apps apps = moreApps(start().get());
        // With no network, the list comes from the cache alone.
        assertEquals("[com.example.cached]", apps.pid.toString());
        apps.lv.performItemClick(null, 0, 0);
        // Tapping an app while offline gives a toast.
        assertEquals("Please Connect Internet and Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnAppOpensItsStorePageOrTheWebPage() throws Exception {
        MainActivity activity = start().get();
        more_apps apps = moreApps(activity);
        apps.lv.performItemClick(null, 0, 0);
        // The first tap opens the market details URI for the package.
        assertEquals(Uri.parse("market://details?id=com.example.quran"), shadowOf(activity).getNextStartedActivity().getData());

        // checkActivities makes a start fail when nothing resolves the intent; only the web intent
        // is registered, so the second tap has to fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.quran"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        apps.lv.performItemClick(null, 0, 0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aFailedCallLeavesTheListsEmptyAndTheCacheAsItWas() throws Exception {
        server.stop(0);
        // With the server down, makeServiceCall returns null instead of throwing.
        assertNull(new HttpHandler().makeServiceCall("http://media-host.example/android_bayan/fahad_shah.php?act=bayan_list"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("size", 1).putString("pid_0", "com.example.cached").commit();
        MainActivity activity = start().get();
        // The online list stays empty, and its dialog is still dismissed.
        assertEquals(0, list(online(activity)).getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, moreApps(activity).lv.getCount());
        // The failed more-apps load leaves the stored cache untouched.
        assertEquals("com.example.cached", PreferenceManager.getDefaultSharedPreferences(app).getString("pid_0", null));
    }

    @Test
    public void rowsAreNotDoubledAfterTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = start();
        moreApps(controller.get());
        // After recreation the counts stay at 2 and 1, so reloads replace rows rather than add to
        // them.
        controller.recreate();
        settle();
        assertEquals(2, list(online(controller.get())).getCount());
        assertEquals(1, moreApps(controller.get()).lv.getCount());

        // Recreated twice more while the loads wait on a slow network.
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // Blocks the serial executor that Start.serve's tasks run on, so the loads queued by the
        // next two recreations wait behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        controller.recreate();
        controller.recreate();
        // Releasing the block lets every queued load run, and the lists must still hold one copy
        // of each row.
        slowNetwork.countDown();
        settle();
        assertEquals(2, list(online(controller.get())).getCount());
        assertEquals(1, moreApps(controller.get()).lv.getCount());
    }
}
