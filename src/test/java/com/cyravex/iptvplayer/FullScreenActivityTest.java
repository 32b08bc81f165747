/*
 * Robolectric tests of FullScreenActivity against a three-row playlist in two categories, using
 * Start's helpers to launch it with CAT and URLPOSITION extras and to run its held start task.
 * Each test checks which URL the video view was given: the first pick, stepping with controller
 * buttons and swipes, moving past a stream that fails to open, and the loading spinner following
 * playback.
 */
package com.cyravex.iptvplayer;

import static com.cyravex.iptvplayer.Start.create;
import static com.cyravex.iptvplayer.Start.playing;
import static com.cyravex.iptvplayer.Start.runStartTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    private static final String NEWS_ONE = "http://127.0.0.1/news-one";
    private static final String MOVIES_ONE = "http://127.0.0.1/movies-one";
    private static final String NEWS_TWO = "http://127.0.0.1/news-two";

    /**
     * Insertion order fixes the _id order MyDB reads back, so News holds NEWS_ONE then NEWS_TWO
     * and the whole list is NEWS_ONE, MOVIES_ONE, NEWS_TWO.
     */
    @Before
    public void storePlaylist() {
        Start.store("News One", NEWS_ONE, "News");
        Start.store("Movies One", MOVIES_ONE, "Movies");
        Start.store("News Two", NEWS_TWO, "News");
    }

    private static VideoView video(FullScreenActivity activity) {
        return activity.findViewById(R.id.videoviewer);
    }

    @Test
    public void playsTheItemAtPositionInItsCategoryWithTheSpinnerDuringStart() {
        FullScreenActivity activity = create("News", 1);
        View spinner = activity.findViewById(R.id.my_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Running the executor alone, before the main looper is idled, shows the playlist is
        // filled by the background part of the task: the two News rows.
        Start.startTasks.runAll();
        assertEquals("read by the start task, off the main thread", 2,
                ((List<?>) ReflectionHelpers.getField(activity, "m3UPlaylist")).size());
        runStartTask(activity);
        assertEquals(NEWS_TWO, playing(activity));
        assertTrue(video(activity).getKeepScreenOn());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void unknownOrAbsentCategoryPlaysFromTheWholePlaylist() {
        // Neither Sports nor a missing category matches, so positions index the whole list: 2
        // gives NEWS_TWO and 1 gives MOVIES_ONE.
        assertEquals(NEWS_TWO, playing(runStartTask(create("Sports", 2))));
        assertEquals(MOVIES_ONE, playing(runStartTask(create(null, 1))));
    }

    @Test
    public void controllerNextWrapsAndPreviousStopsAtTheFirst() {
        FullScreenActivity activity = runStartTask(create("News", 1));
        MediaController controller = ReflectionHelpers.getField(activity, "mediaController");
        // Starting at NEWS_TWO, next wraps to NEWS_ONE, next returns to NEWS_TWO, and prev twice
        // stops at NEWS_ONE instead of wrapping to the end.
        String[] buttons = {"next", "next", "prev", "prev"};
        String[] expected = {NEWS_ONE, NEWS_TWO, NEWS_ONE, NEWS_ONE};
        for (int i = 0; i < buttons.length; i++) {
            // The controller's buttons are found by the platform's own resource ids named next and
            // prev.
            controller.findViewById(Resources.getSystem().getIdentifier(buttons[i], "id", "android")).performClick();
            assertEquals(expected[i], playing(activity));
        }
    }

    @Test
    public void swipesRightToNextAndLeftToPreviousOnly() {
        FullScreenActivity activity = runStartTask(create("News", 1));
        // Each pair is a finger movement in pixels: leftward drags go back and stop at the first,
        // rightward drags advance and wrap, while the 40-pixel drag and the vertical drags must
        // change nothing.
        int[][] moves = {{-300, 0}, {-300, 0}, {300, 0}, {300, 0}, {40, 0}, {0, 300}, {0, -300}};
        String[] expected = {NEWS_ONE, NEWS_ONE, NEWS_TWO, NEWS_ONE, NEWS_ONE, NEWS_ONE, NEWS_ONE};
        for (int i = 0; i < moves.length; i++) {
            swipe(video(activity), moves[i][0], moves[i][1]);
            assertEquals(expected[i], playing(activity));
        }
    }

    private static void swipe(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        float x = 400, y = 400;
        // Down, move and up events 20 ms apart give the gesture detector a fling whose start and
        // end differ by exactly dx and dy.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void streamThatCannotOpenIsNamedAndTheNextPlaysUntilTheLast() {
        FullScreenActivity activity = runStartTask(create("News", 0));
        MediaController controller = ReflectionHelpers.getField(activity, "mediaController");
        controller.setMediaPlayer(video(activity));
        MediaPlayer.OnErrorListener onError = shadowOf(video(activity)).getOnErrorListener();
        // From position 0, the first error names News One and moves to NEWS_TWO; the second, on
        // the last item, names News Two and keeps it playing.
        onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("News One URL can't open...", ShadowToast.getTextOfLatestToast());
        assertEquals(NEWS_TWO, playing(activity));
        onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("News Two URL can't open...", ShadowToast.getTextOfLatestToast());
        assertEquals(NEWS_TWO, playing(activity));
    }

    @Test
    public void spinnerShowsWhileNotPlayingAndHidesWhilePlaying() {
        FullScreenActivity activity = runStartTask(create("News", 0));
        View spinner = activity.findViewById(R.id.my_spinner);
        MediaPlayer player = new MediaPlayer();
        shadowOf(video(activity)).getOnPreparedListener().onPrepared(player);
        // Preparing must turn on looping yet leave the spinner up until playback reports progress.
        assertTrue(player.isLooping());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(player).setState(ShadowMediaPlayer.State.STARTED);
        MediaPlayer.OnInfoListener onInfo = ReflectionHelpers.getField(video(activity), "mOnInfoListener");
        // Each of these info codes must hide the spinner; it is reset to visible first so each
        // code is checked on its own.
        for (int what : new int[]{MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START,
                MediaPlayer.MEDIA_INFO_BUFFERING_END, 805}) {
            spinner.setVisibility(View.VISIBLE);
            onInfo.onInfo(player, what, 0);
            assertEquals(View.GONE, spinner.getVisibility());
        }
        onInfo.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // A completion reported while the player is paused must bring the spinner back.
        shadowOf(player).setState(ShadowMediaPlayer.State.PAUSED);
        shadowOf(video(activity)).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }
}
