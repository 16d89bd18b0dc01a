/*
 * Plays one track picked by index from the static title and URL lists of offline_list or
 * online_renvatia. The MediaPlayer is prepared asynchronously, so playback starts by itself once
 * the track is ready. The Play/Pause button toggles the player. When the intent's status is
 * online, a Download button saves the track on a background task into the SongsManager folder as
 * the title plus .mp3, and a toast reports the result. The player is released in onDestroy.
 */
package com.renvatia.fahad_shah;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Plays the track at "trackindex" of the list that "audiotype" names; for "online" tracks it also
 * offers a download into the folder that SongsManager reads.
 */
public class mp3_play extends AppCompatActivity {

    MediaPlayer mp;
    Button play_pause;
    String title;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3_play);
        Bundle bundle = getIntent().getExtras();
        int trackindex = bundle.getInt("trackindex");
        // Any audiotype other than offline_list, a missing one included, reads the online lists;
        // the same index picks both the title and the URL, so the two lists must stay in step.
        if ("offline_list".equals(bundle.getString("audiotype"))) {
            title = offline_list.lec_title.get(trackindex);
            url = offline_list.lec_url.get(trackindex);
        } else {
            title = online_renvatia.lec_title.get(trackindex);
            url = online_renvatia.lec_url.get(trackindex);
        }
        ((TextView) findViewById(R.id.track_title)).setText(title);

        play_pause = (Button) findViewById(R.id.play_pause);
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player's own state picks the action, so the label follows whatever the
                // player is actually doing.
                if (mp.isPlaying()) {
                    mp.pause();
                    play_pause.setText(R.string.play);
                } else {
                    mp.start();
                    play_pause.setText(R.string.pause);
                }
            }
        });

        Button download = (Button) findViewById(R.id.download);
        // Any status other than exactly online hides the button.
        if ("online".equals(bundle.getString("status"))) {
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Download_track().execute();
                }
            });
        } else {
            download.setVisibility(View.GONE);
        }

        mp = new MediaPlayer();
        // The Play/Pause button is enabled once the track is ready, and playback starts then.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
                play_pause.setText(R.string.pause);
                play_pause.setEnabled(true);
            }
        });
        try {
            // The source may be a URL or a local file path; only the prepared listener enables
            // Play/Pause, so a failure here leaves the button as the layout set it.
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(this, "Can't play " + title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
    }

    private class Download_track extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            File folder = new SongsManager().folder;
            // The mkdirs result is not checked; a folder that can't be made surfaces as an
            // IOException from the FileOutputStream below.
            folder.mkdirs();
            File file = new File(folder, title + ".mp3");
            try (OutputStream out = new FileOutputStream(file)) {
                new HttpHandler().download(url, out);
                return true;
            } catch (IOException e) {
                // A failed download removes its partial file, so the offline list won't show it.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            Toast.makeText(mp3_play.this, done ? "Bayan Downloaded Successfully..!" : "Download Failed..!", Toast.LENGTH_SHORT).show();
        }
    }
}
