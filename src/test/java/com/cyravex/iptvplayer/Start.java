/*
 * Shared harness for the tests and a command-line runner: it writes rows through MyDB, launches
 * FullScreenActivity with its AsyncTasks held on a paused executor, then releases them and reads
 * the URI the video view received. Calls go store, then create, then runStartTask, since create
 * replaces the executor runStartTask drains.
 */
package com.cyravex.iptvplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.cyravex.iptvplayer.utils.MyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: Robolectric hosts the app as Android would. It stores a playlist file in MyDB, opens
 * FullScreenActivity with URLPOSITION and CAT, runs its start task and prints what the video view plays.
 * mvn test -Dtest=Start -Dplaylist=stubs/playlist.tsv -DCAT=News -DURLPOSITION=1
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Replaced by each create call, so runStartTask and the tests run whatever tasks the last
     * created activity queued.
     */
    static PausedExecutorService startTasks;

    static void store(String name, String url, String category) {
        ContentValues row = new ContentValues();
        row.put(MyDB.NAME, name);
        row.put(MyDB.URL, url);
        row.put(MyDB.CATEGORY, category);
        try (MyDB db = new MyDB(RuntimeEnvironment.getApplication())) {
            db.getWritableDatabase().insert(MyDB.TABLE, null, row);
        }
    }

    static FullScreenActivity create(String category, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("URLPOSITION", position);
        if (category != null) {
            intent.putExtra("CAT", category);
        }
        // Installed before setup so any AsyncTask the activity starts while being created waits
        // here until runStartTask.
        startTasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(startTasks);
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    static FullScreenActivity runStartTask(FullScreenActivity activity) {
        // Draining the executor runs the background work; idling the main looper then delivers the
        // results posted back to the UI thread.
        startTasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String playing(FullScreenActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoviewer)).getVideoURIString();
    }

    @Test
    public void start() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("playlist")))) {
            String[] channel = line.split("\t");
            // Lines starting with # and lines without exactly three tab-separated fields are
            // skipped; split drops trailing empty fields, so a line ending in a tab with no
            // category is skipped too.
            if (!line.startsWith("#") && channel.length == 3) {
                store(channel[0], channel[1], channel[2]);
            }
        }
        // An absent CAT passes null, which create leaves out of the intent; URLPOSITION defaults
        // to 0 and must be an integer or parseInt throws.
        FullScreenActivity activity = create(System.getProperty("CAT"),
                Integer.parseInt(System.getProperty("URLPOSITION", "0")));
        System.out.println("Playing " + playing(runStartTask(activity)));
    }
}
