/*
 * A fragment that lists audio files found by SongsManager, showing titles and keeping file paths
 * at matching indexes in the static lec_title and lec_url lists. onCreateView builds the list, and
 * setUserVisibleHint rebuilds it whenever the tab becomes visible with its view in place. An empty
 * result swaps the list for the nooffline message. A tap may show an interstitial before opening
 * mp3_play with the row position. A long press saves that position in track_index and opens a
 * popup whose remove item deletes the file and its row.
 */
package com.renvatia.fahad_shah;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class offline_list extends Fragment {

    /**
     * Each map is read through its songTitle and songPath keys.
     */
    public ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    ListView lv;
    int total_lec;
    ArrayAdapter<String> arrayAdapter;
    /**
     * Static, so every instance and other classes share one copy; index i here and in lec_url
     * names the same track.
     */
    public static ArrayList<String> lec_title = new ArrayList<>();
    public static ArrayList<String> lec_url = new ArrayList<>();
    boolean addstatus = false;
    int addcount = 1;
    AdRequest adRequest;
    Runnable runnable;
    InterstitialAd interstitial;
    Handler h = new Handler();
    int delay = 10 * 1000;
    TextView nooffline;
    private PopupMenu popupMenu;
    /**
     * Position of the last long-pressed row, read by the menu handler, because the popup callback
     * is not told which row it belongs to.
     */
    int track_index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.offline_list, container, false);
        lv = (ListView) view.findViewById(R.id.listView);
        nooffline = (TextView) view.findViewById(R.id.nooffline);

        // The popup is anchored to the fragment's root view rather than to the pressed row.
        popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.setOnDismissListener(new OnDismissListener());
        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
        popupMenu.inflate(R.menu.popup_menu);


        SongsManager plm = new SongsManager();
        songsList = plm.getPlayList();


        // The shared lists are emptied first, so a recreated view does not list each track twice.
        lec_title.clear();
        lec_url.clear();
        for (int i = 0; i < songsList.size(); i++) {

            lec_title.add(songsList.get(i).get("songTitle"));
            lec_url.add(songsList.get(i).get("songPath"));


        }
        // The adapter wraps the lec_title list object itself, so removals made by the menu handler
        // show after notifyDataSetChanged.
        arrayAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.list_item, R.id.textView, lec_title);
        lv.setAdapter(arrayAdapter);


        // With no tracks, the list is hidden and the nooffline message is shown instead.
        if (songsList.size() == 0) {
            lv.setVisibility(View.GONE);
            nooffline.setVisibility(View.VISIBLE);
        } else {
            nooffline.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }

        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(configuration.interstitial_id);
        load_new_interstitial();


        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long id) {
                track_index = pos;
                popupMenu.show();
                // Returning true consumes the long press, so the ordinary click handler does not
                // also run.
                return true;

            }
        });


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {


                // Each tap first issues a load with the stored request, before the state check
                // below.
                interstitial.loadAd(adRequest);

                if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                    load_new_interstitial();
                }

                if (interstitial.isLoaded()) {
                    interstitial.show();
                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            load_new_interstitial();
                            Bundle bundle = new Bundle();
                            bundle.putString("audiotype", "offline_list");
                            bundle.putString("status", "offline_list");
                            // The row position is sent as trackindex, which matches the index into
                            // lec_title and lec_url; audiotype and status are both "offline_list".
                            bundle.putInt("trackindex", position);
                            Intent in = new Intent(getActivity(), mp3_play.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("audiotype", "offline_list");
                    bundle.putString("status", "offline_list");
                    bundle.putInt("trackindex", position);
                    Intent in = new Intent(getActivity(), mp3_play.class);
                    in.putExtras(bundle);
                    startActivity(in);
                }

            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before the view exists; onCreateView then builds the list.
        if (isVisibleToUser && getView() != null) {


            // The folder is scanned again each time the tab is shown, so files added while it was
            // hidden appear.
            SongsManager plm = new SongsManager();
            songsList = plm.getPlayList();
            // total_lec is set only on this path, not in onCreateView.
            total_lec = songsList.size();
            lec_title.clear();
            lec_url.clear();

            Log.w("datalistsize", "" + songsList.size());
            for (int i = 0; i < songsList.size(); i++) {

                Log.w("lec_title", "" + songsList.get(i).get("songTitle"));
                Log.w("lec_url", "" + songsList.get(i).get("songPath"));

                lec_title.add(songsList.get(i).get("songTitle"));
                lec_url.add(songsList.get(i).get("songPath"));

            }
            // A new adapter is built over the same static list, replacing the one from
            // onCreateView.
            arrayAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.list_item, R.id.textView, lec_title);
            lv.setAdapter(arrayAdapter);

            if (songsList.size() == 0) {
                lv.setVisibility(View.GONE);
                nooffline.setVisibility(View.VISIBLE);
            } else {
                nooffline.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.remove_track:
                    // The path comes from lec_url at the saved long-press position.
                    File track_file = new File(lec_url.get(track_index));
                    // The row is removed only when the file is.
                    if (!track_file.delete()) {
                        Toast.makeText(getActivity(), "Delete Failed..!", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Title and path are removed at the same index to keep the two lists aligned;
                    // songsList still holds the entry until the next rebuild.
                    lec_title.remove(track_index);
                    lec_url.remove(track_index);
                    arrayAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "Bayan Deleted Successfully..!", Toast.LENGTH_SHORT).show();
                    return true;
                default:
                    // Returning false leaves unknown menu items to other handlers.
                    return false;
            }
        }
    }

    /**
     * Each call builds a new request and replaces adRequest, which the tap handler reuses.
     */
    private void load_new_interstitial() {
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial.loadAd(adRequest);
    }

}
