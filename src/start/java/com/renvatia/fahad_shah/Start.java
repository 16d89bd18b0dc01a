package com.renvatia.fahad_shah;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import mediahost.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start, not a test: MainActivity created by Robolectric as Android would, against the media host
 * stand-in serving the folder given as -Dfolder; prints what each page shows. Run it with
 * mvn test -Dtest=Start -Dfolder=DIR
 * The tests bring the host up and let the app's background work finish through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Counts background tasks that were submitted and have not yet finished; settle waits for this
     * to reach zero.
     */
    static final AtomicInteger running = new AtomicInteger();

    /**
     * Serves folder through the media host stand-in, and plays the device's part: MediaPlayer can play
     * any track, and each AsyncTask is counted until it has finished.
     */
    static HttpServer serve(File folder) throws IOException {
        HttpServer server = MediaHost.start(folder, 0);
        // Sends every plain-HTTP URL to the local server, so the app's fixed hostnames reach
        // MediaHost unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Every source reports a 60 s duration and no preparation delay, so any URL prepares at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            // Runs tasks one at a time off the main thread; the count drops even when a task
            // throws.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        return server;
    }

    /** Runs the main looper until every background task has ended and nothing is left to run. */
    static void settle() throws InterruptedException {
        // Capped at 500 rounds of 20 ms, about 10 s, so a task that never ends can't hang the run.
        for (int i = 0; i < 500 && (running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            // Advancing the main looper runs posted callbacks such as onPostExecute.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The pager's fragment of the given type. */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Null when the pager hasn't created that page yet.
        return null;
    }

    @Test
    public void start() throws Exception {
        // Without -Dfolder the property is null and new File throws.
        HttpServer server = serve(new File(System.getProperty("folder")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        settle();
        online_renvatia online = page(activity, online_renvatia.class);
        System.out.println("Online:" + (online.nointernet.getVisibility() == View.VISIBLE
                ? " no internet connection, tap to retry" : rows(online.adapter)));
        pager.setCurrentItem(1);
        settle();
        offline_list offline = page(activity, offline_list.class);
        System.out.println("Offline:" + (offline.nooffline.getVisibility() == View.VISIBLE
                ? " " + offline.nooffline.getText() : rows(offline.arrayAdapter)));
        pager.setCurrentItem(2);
        settle();
        more_apps apps = page(activity, more_apps.class);
        StringBuilder shown = new StringBuilder("More apps:");
        for (int i = 0; i < apps.array_adapter.getCount(); i++) {
            shown.append("\n  ").append(apps.pid.get(i)).append(", image ").append(apps.array_adapter.getItem(i));
        }
        System.out.println(shown);
        server.stop(0);
    }

    private static String rows(ListAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Online rows hold bayan_getset objects; other items print through toString.
            rows.append("\n  ").append(item instanceof bayan_getset ? ((bayan_getset) item).getTitle() : item);
        }
        return rows.toString();
    }
}
