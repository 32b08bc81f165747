/*
 * Plays one entry of a stored playlist full screen and lets the user step to neighbouring entries.
 * onCreate starts a PlayTask. Its background step reads the start index and category from the
 * launching Intent and loads the matching entries from MyDB, falling back to every stored entry
 * when the category yields none. It then posts to the UI thread to bind the first URL to the video
 * view and wire up the controls. The next/previous buttons, left/right swipes and the error
 * callback all move the shared myposition index and reload the view, while the prepared, info and
 * completion callbacks toggle the loading spinner by whether the player reports playing.
 */
package com.cyravex.iptvplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyravex.iptvplayer.model.M3UItem;
import com.cyravex.iptvplayer.ui.MyVideoView;
import com.cyravex.iptvplayer.utils.MyDB;
import com.cyravex.iptvplayer.utils.OnSwipeTouchListener;

import java.util.ArrayList;

public class FullScreenActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    private MyDB myDB;
    /**
     * Filled only in PlayTask.doInBackground; every navigation and error handler indexes into it,
     * so they depend on that load having run.
     */
    private ArrayList<M3UItem> m3UPlaylist;
    /**
     * URL of the first entry played, taken from m3UPlaylist at myposition.
     */
    private String path;
    /**
     * Index of the current entry in m3UPlaylist, taken from the URLPOSITION extra (default 0) and
     * changed by the buttons, the swipes and onError.
     */
    private int myposition;
    private MyVideoView videoviewer;
    /**
     * Category from the CAT extra, used to filter the playlist loaded from MyDB.
     */
    private String mycat;
    private MediaController mediaController;
    private static final int FILE_SELECT_CODE = 0;
    private ProgressBar spinnerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        // To avoid NetworkOnMainThreadException
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        videoviewer = findViewById(R.id.videoviewer);
        spinnerView = findViewById(R.id.my_spinner);

        // The database read happens in the task's background step, and every view call it makes is
        // posted back to the UI thread.
        PlayTask play = new PlayTask();
        play.execute();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the spinner unless the player still reports that it is playing.
        if (mp.isPlaying()) {
            spinnerView.setVisibility(View.GONE);
        } else {
            spinnerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads the playlist off the main thread, then starts playback and installs the controls from
     * a UI-thread runnable, with the spinner covering the load.
     */
    class PlayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute already runs on the UI thread, so this runnable runs straight away.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Operações iniciais
                    spinnerView.setVisibility(View.VISIBLE);
                }
            });

        }

        @Override
        protected Void doInBackground(Void... param) {
            final Intent intent = getIntent();
            if(intent != null) {
                myDB = new MyDB(FullScreenActivity.this);

                // With no URLPOSITION extra, playback starts at the first entry.
                myposition = intent.getIntExtra("URLPOSITION", 0);
                mycat = intent.getStringExtra("CAT");

                // If the category has no rows, the list comes back empty and every stored entry is
                // used instead, so an unknown CAT still plays something.
                m3UPlaylist = myDB.allValuesCategoryList(mycat);
                if (m3UPlaylist.isEmpty()){
                    m3UPlaylist = myDB.allValues();
                }
            }
            // Views may only be touched on the UI thread, so all player setup is posted from here
            // rather than run in the background.
            runOnUiThread(new Runnable() {
                public void run() {

                    if(intent != null) {
                        // myposition must be a valid index into the loaded list, or get throws
                        // here.
                        path = m3UPlaylist.get(myposition).getItemUrl();
                        videoviewer.setVideoURI(Uri.parse(path));
                        videoviewer.setKeepScreenOn(true);
                        videoviewer.setOnErrorListener(FullScreenActivity.this);
                        videoviewer.setOnPreparedListener(FullScreenActivity.this);

                        // VideoView.setOnInfoListener exists only from API 17, hence the version
                        // check around each call to it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            videoviewer.setOnInfoListener(FullScreenActivity.this);
                        }
                        videoviewer.setOnCompletionListener(FullScreenActivity.this);
                        mediaController = new MediaController(FullScreenActivity.this);
                        mediaController.setPrevNextListeners(
                                new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view) {
                                        // Next wraps around: at the last index the position is set
                                        // to -1 so the increment below lands on 0. For example,
                                        // with 5 entries and position 4, it goes to -1 and then to
                                        // 0.
                                        if (m3UPlaylist.size()-1 == myposition){
                                            myposition = -1;
                                        }

                                        // After the wrap above, this check holds for any non-empty
                                        // list, so Next always loads an entry.
                                        if(myposition < m3UPlaylist.size() -1){
                                            myposition += 1;
                                            // Each switch pauses, swaps the URI, re-registers the
                                            // listeners and restarts, leaving the spinner to the
                                            // info and prepared callbacks.
                                            videoviewer.pause();
                                            videoviewer.setVideoURI(Uri.parse(m3UPlaylist.get(myposition).getItemUrl()));
                                            videoviewer.requestFocus();
                                            videoviewer.setOnErrorListener(FullScreenActivity.this);
                                            videoviewer.setOnPreparedListener(FullScreenActivity.this);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                videoviewer.setOnInfoListener(FullScreenActivity.this);
                                            }
                                            videoviewer.setOnCompletionListener(FullScreenActivity.this);
                                            videoviewer.start();
                                        }
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Previous stops at the first entry and does not wrap.
                                        if(myposition > 0){
                                            myposition -= 1;
                                            videoviewer.pause();
                                            videoviewer.setVideoURI(Uri.parse(m3UPlaylist.get(myposition).getItemUrl()));
                                            videoviewer.requestFocus();
                                            videoviewer.setOnErrorListener(FullScreenActivity.this);
                                            videoviewer.setOnPreparedListener(FullScreenActivity.this);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                videoviewer.setOnInfoListener(FullScreenActivity.this);
                                            }
                                            videoviewer.setOnCompletionListener(FullScreenActivity.this);
                                            videoviewer.start();
                                        }
                                    }
                                }
                        );

                        // Shows the controller for 4000 ms, then anchors it to the video view.
                        mediaController.show(4000);
                        mediaController.setAnchorView(videoviewer);
                        //Setting MediaController, then starting the videoviewer

                        videoviewer.setMediaController(mediaController);

                        // Swipes mirror the buttons: left steps back without wrapping, and right
                        // steps forward with the same wrap to index 0.
                        videoviewer.setOnTouchListener(new OnSwipeTouchListener(FullScreenActivity.this) {

                            // Vertical swipes are left empty, so they do nothing.
                            public void onSwipeUp() {

                            }
                            public void onSwipeDown() {

                            }
                            public void onSwipeLeft() { //Swipe left to change instantly to previous video
                                if(myposition > 0){
                                    myposition -= 1;
                                    videoviewer.pause();
                                    videoviewer.setVideoURI(Uri.parse(m3UPlaylist.get(myposition).getItemUrl()));
                                    videoviewer.requestFocus();
                                    videoviewer.setOnErrorListener(FullScreenActivity.this);
                                    videoviewer.setOnPreparedListener(FullScreenActivity.this);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        videoviewer.setOnInfoListener(FullScreenActivity.this);
                                    }
                                    videoviewer.start();
                                }
                            }
                            public void onSwipeRight() { //Swipe right to change instantly to next video

                                // Same wrap as the Next button: the last index becomes -1 so the
                                // step below yields 0.
                                if (m3UPlaylist.size()-1 == myposition){
                                    myposition = -1;
                                }

                                if(myposition < m3UPlaylist.size() -1){
                                    myposition += 1;
                                    videoviewer.pause();
                                    videoviewer.setVideoURI(Uri.parse(m3UPlaylist.get(myposition).getItemUrl()));
                                    videoviewer.requestFocus();
                                    videoviewer.setOnErrorListener(FullScreenActivity.this);
                                    videoviewer.setOnPreparedListener(FullScreenActivity.this);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        videoviewer.setOnInfoListener(FullScreenActivity.this);
                                    }
                                    videoviewer.start();
                                }
                            }

                        });

                        // Focus first so the attached MediaController can respond to input, then
                        // begin playback of the first entry.
                        videoviewer.requestFocus();
                        videoviewer.start();

                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Hides the spinner once the task ends; the prepared and info callbacks show it again
            // while the player is not yet playing.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Operações finais
                    spinnerView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Names the failing entry before moving on.
        Toast.makeText(this,m3UPlaylist.get(myposition).getItemName() + " URL can't open..." , Toast.LENGTH_SHORT).show();
        // Skips ahead one entry without wrapping, so an error on the last entry only shows the
        // toast and leaves playback stopped.
        if( myposition < m3UPlaylist.size() -1){
            myposition += 1;
            // Brings the controls back so the user sees that the player moved to another entry.
            mediaController.show(4000);
            videoviewer.pause();
            videoviewer.setVideoURI(Uri.parse(m3UPlaylist.get(myposition).getItemUrl()));
            videoviewer.requestFocus();
            videoviewer.setOnErrorListener(FullScreenActivity.this);
            videoviewer.setOnPreparedListener(FullScreenActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                videoviewer.setOnInfoListener(FullScreenActivity.this);
            }
            videoviewer.start();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    // onInfo Listener for video loading
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // When video rendering starts, the spinner is hidden only if the player is actually
        // playing.
        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            if (mp.isPlaying()) {
                spinnerView.setVisibility(View.GONE);
            } else {
                spinnerView.setVisibility(View.VISIBLE);
            }
        }
        // Buffering start always shows the spinner, whatever the play state.
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            spinnerView.setVisibility(View.VISIBLE);
        }
        // When buffering ends, the spinner is hidden only if the player is playing.
        if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            if (mp.isPlaying()) {
                spinnerView.setVisibility(View.GONE);
            } else {
                spinnerView.setVisibility(View.VISIBLE);
            }
        }
        // One further info code is handled like rendering start and buffering end.
        if (805 == what) {
            if (mp.isPlaying()) {
                spinnerView.setVisibility(View.GONE);
            } else {
                spinnerView.setVisibility(View.VISIBLE);
            }

        }


        // Returns false so the info is not reported as handled.
        return false;
    }

    public void onPrepared(MediaPlayer mp) {

        // Looping makes a finite stream restart instead of ending at its last frame.
        mp.setLooping(true);
        // The spinner state is set here too, since playback may still be pending when preparation
        // finishes.
        if (mp.isPlaying()) {
            spinnerView.setVisibility(View.GONE);
        } else {
            spinnerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Required override with no behaviour; pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
