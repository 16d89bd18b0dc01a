/*
 * A fragment tab that downloads a JSON array of titles and urls on a background task and turns
 * each entry into a bayan_getset whose id is its array index. It shows them through
 * ListViewAdapter, with a search box that filters by title. When no connection is found, or the
 * request returns nothing, the nointernet panel appears; tapping the panel retries once a
 * connection exists. The fragment's arraylist is the same object the adapter displays, so
 * filtering clears and refills it. The static lec_title and lec_url lists collect titles and urls
 * in load order.
 */
package com.renvatia.fahad_shah;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class online_renvatia extends Fragment {

    ProgressDialog pDialog;
    String urlJsonArry = "http://media-host.example/android_bayan/fahad_shah.php?act=bayan_list";
    ListViewAdapter adapter;
    private ListView lv;
    LinearLayout nointernet;
    EditText inputSearch;
    public static ArrayList<String> lec_title = new ArrayList<>();
    public static ArrayList<String> lec_url = new ArrayList<>();
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    AdRequest adRequest;
    InterstitialAd interstitial;
    ImageView del_text;
    Runnable runnable;
    Boolean isloading = false;
    boolean _areLecturesLoaded = false;
    int total_record = 0;
    /**
     * Running count of entries parsed across all loads; onCreateView does not reset it.
     */
    int current_record = 0;
    Boolean loading = false;
    Handler h = new Handler();
    int delay = 120000;
    Boolean addstatus = false;
    int addcount = 1;
    ArrayList<bayan_getset> arraylist = new ArrayList<>();
    /**
     * The running task is kept here so the next onCreateView can cancel it.
     */
    AsyncTask<Void, Void, Void> load;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.naats_tab, container, false);
        pDialog = new ProgressDialog(getActivity());
        lv = (ListView) view.findViewById(R.id.listView);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);

        // A load still running for the previous view is cancelled, so its rows don't join this one.
        if (load != null)
            load.cancel(false);
        // The list is emptied before the adapter is built, so the adapter's unfiltered copy also
        // starts empty.
        arraylist.clear();
        adapter = new ListViewAdapter(getActivity(), arraylist);
        del_text = (ImageView) view.findViewById(R.id.del_text);

        lv.setAdapter(adapter);
        // Static lists shared across instances, emptied for each new view; every load appends to
        // them.
        lec_title.clear();
        lec_url.clear();
        nointernet = (LinearLayout) view.findViewById(R.id.nointernet);
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();


        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(configuration.interstitial_id);
        load_new_interstitial();
        cd = new ConnectionDetector(getActivity());

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            load = new Load_lectures().execute();
        } else {
            nointernet.setVisibility(View.VISIBLE);
        }
        nointernet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cd = new ConnectionDetector(getActivity());
                isInternetPresent = cd.isConnectingToInternet();
                // The panel is hidden only when a connection is found; otherwise the tap does
                // nothing.
                if (isInternetPresent) {
                    load = new Load_lectures().execute();
                    nointernet.setVisibility(View.GONE);
                }

            }
        });

        del_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which hides the button and
                // filters with an empty string; the two calls after this one repeat that.
                inputSearch.setText("");
                del_text.setVisibility(View.GONE);
                adapter.filter("");
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (inputSearch.getText().toString().length() > 0) {
                    del_text.setVisibility(View.VISIBLE);
                } else {
                    del_text.setVisibility(View.GONE);
                }


                // Lowercasing here gives the same result as the lowercasing filter does itself.
                String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });


        return view;

    }

    private class Load_lectures extends AsyncTask<Void, Void, Void> {
        // Filled off the UI thread, and added to the shown list in onPostExecute.
        ArrayList<bayan_getset> loaded = new ArrayList<>();
        /**
         * Set only when no response arrived; a parse error leaves it false, so the retry panel
         * stays hidden.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("Start", "Start");
            // A new dialog is built for each load, replacing the one from onCreateView.
            pDialog = new ProgressDialog(getActivity());
            // Showing progress dialog before making http request
            pDialog.setCancelable(false);
            pDialog.setMessage("Loading Naats List....!");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlJsonArry);
            failed = jsonStr == null;

            if (jsonStr != null) {
                try {
                    JSONArray bayans = new JSONArray(jsonStr);

                    current_record = current_record + bayans.length();
                    for (int i = 0; i < bayans.length(); i++) {
                        JSONObject c = bayans.getJSONObject(i);
                        // The id is the entry's index within this response, and the adapter sends
                        // it as trackindex: the third entry gets id 2.
                        bayan_getset bayan = new bayan_getset(i, c.getString("title"), c.getString("url"));
                        loaded.add(bayan);
                        // Titles and urls are appended in response order, so index i matches id i
                        // whenever these lists started empty.
                        lec_title.add(c.getString("title"));
                        lec_url.add(c.getString("url"));
                    }
                } catch (final JSONException e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shows these items and appends them to the adapter's unfiltered copy, which starts
            // empty with each view.
            arraylist.addAll(loaded);
            adapter.updatelist(arraylist);
            // A failed request shows the retry panel.
            if (failed)
                nointernet.setVisibility(View.VISIBLE);

            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }


    /**
     * Each call builds a new request that marks the emulator as a test device.
     */
    private void load_new_interstitial() {
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial.loadAd(adRequest);
    }

}
