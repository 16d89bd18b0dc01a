/*
 * Builds the offline playlist from the .mp3 files in the app folder on external storage, one map
 * of title and path per file.
 */
package com.renvatia.fahad_shah;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds the downloaded tracks: the .mp3 files in the app's folder on external storage.
 */
public class SongsManager {

    final File folder = new File(Environment.getExternalStorageDirectory(), configuration.app_folder);

    public ArrayList<HashMap<String, String>> getPlayList() {
        ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, and the list is then
        // empty.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp3")) {
                    HashMap<String, String> song = new HashMap<>();
                    // Drops the four-character ending, so Naat One.mp3 becomes Naat One.
                    song.put("songTitle", file.getName().substring(0, file.getName().length() - 4));
                    song.put("songPath", file.getPath());
                    songsList.add(song);
                }
            }
        }
        return songsList;
    }
}
