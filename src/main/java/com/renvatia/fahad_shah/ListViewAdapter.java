/*
 * Shows a list of bayan_getset items, one title per row inflated from list_item. It keeps two
 * lists: bayanlist, which getCount, getItem and getView read, and arraylist, an unfiltered copy
 * that filter rebuilds bayanlist from. Tapping a row shows an interstitial ad if one is ready and
 * opens mp3_play with the item's id once the ad closes; if no ad is ready, it opens the player at
 * once. The constructor starts loading the first ad.
 */
package com.renvatia.fahad_shah;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListViewAdapter extends BaseAdapter {


    Context mContext;
    LayoutInflater inflater;
    /**
     * This is the list object the caller passed in, not a copy, so the clear and add calls in
     * filter also change the caller's list.
     */
    private List<bayan_getset> bayanlist = null;
    // Full, unfiltered copy used as the source for filter()
    private ArrayList<bayan_getset> arraylist;
    InterstitialAd interstitial;
    AdRequest adRequest;

    public ListViewAdapter(Context context,
                           List<bayan_getset> bayanlists) {
        mContext = context;
        this.bayanlist = bayanlists;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<>();
        // The copy is filled once here; after that, entries reach it only through updatelist.
        this.arraylist.addAll(bayanlists);
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(configuration.interstitial_id);
        load_new_interstitial();
    }

    public class ViewHolder {
        TextView title;
    }

    @Override
    public int getCount() {
        return bayanlist.size();
    }

    @Override
    public bayan_getset getItem(int position) {
        return bayanlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row and holder are built on every call, so the recycled view argument is never
        // reused.
        final ViewHolder holder = new ViewHolder();
        View row = inflater.inflate(R.layout.list_item, null);
        // Locate the TextView in list_item.xml
        holder.title = (TextView) row.findViewById(R.id.textView);
        // Capture position and set results to the TextViews
        holder.title.setText(bayanlist.get(position).getTitle());
        // Capture ListView item click
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // A new load starts only when no ad is loading and none is ready; this tap still
                // goes straight to the player unless an ad was already loaded.
                if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                    load_new_interstitial();
                }

                if (interstitial.isLoaded()) {
                    interstitial.show();
                    // When the ad closes, a replacement ad starts loading and the player opens, so
                    // each shown ad leads to one track start.
                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            load_new_interstitial();
                            Bundle bundle = new Bundle();
                            bundle.putString("audiotype", "tracklist");
                            bundle.putString("status", "online");
                            // trackindex carries the item's own id rather than the row position,
                            // so after filtering the value stays tied to the item and not to where
                            // its row now sits.
                            bundle.putInt("trackindex", bayanlist.get(position).getId());
                            Intent in = new Intent(mContext, mp3_play.class);
                            in.putExtras(bundle);
                            mContext.startActivity(in);
                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("audiotype", "tracklist");
                    bundle.putString("status", "online");
                    bundle.putInt("trackindex", bayanlist.get(position).getId());
                    Intent in = new Intent(mContext, mp3_play.class);
                    in.putExtras(bundle);
                    mContext.startActivity(in);
                }

            }
        });
        return row;
    }


    /**
     * Only the unfiltered copy grows here; bayanlist is left as it is, so new entries reach the
     * screen only if the caller's list already holds them or after the next filter call.
     */
    public void updatelist(List<bayan_getset> bayanlists) {

        arraylist.addAll(bayanlists);
        notifyDataSetChanged();
    }

    // Filter the displayed list by title
    public void filter(String charText) {

        // Both the query and each title are lowercased in the default locale, so matching ignores
        // case: "NAAT" becomes "naat" and matches a title "Madina Naat".
        charText = charText.toLowerCase(Locale.getDefault());
        bayanlist.clear();
        // An empty query restores every item from the copy, in its original order.
        if (charText.length() == 0) {
            bayanlist.addAll(arraylist);
        } else {
            for (bayan_getset bayan : arraylist) {
                if (bayan.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    bayanlist.add(bayan);
                }
            }
        }
        notifyDataSetChanged();

    }

    private void load_new_interstitial() {
        // Each load builds a new request that marks the emulator as a test device.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial.loadAd(adRequest);
    }
}
