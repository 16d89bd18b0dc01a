/*
 * A fragment that lists other apps as images; tapping one opens that app's store page. When
 * online, it fetches a JSON array of package and app_image pairs on a background task. It caches
 * them in default SharedPreferences under size, pid_i and img_i, then appends them to pid and img
 * on the UI thread. When offline, it rebuilds both lists from that cache. pid and img stay aligned
 * by index: img feeds the adapter, and pid supplies the package for the tapped row.
 */
package com.renvatia.fahad_shah;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class more_apps extends Fragment {

    String url;
    ConnectionDetector ci;
    ListView lv;
    /**
     * Entry i of pid and entry i of img describe the same app.
     */
    ArrayList<String> pid = new ArrayList<>();
    ArrayList<String> img = new ArrayList<>();
    Boolean connection_status = false;
    more_apps_adapter array_adapter;
    AsyncTask<Void, Void, Void> load;
    private String jsonResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance survives configuration changes, so pid and img are emptied before
        // this view loads them again.
        setRetainInstance(true);
        // A load still running for the previous view is cancelled, so its apps don't join this one.
        if (load != null)
            load.cancel(false);
        pid.clear();
        img.clear();
        View view = inflater.inflate(R.layout.more_apps, container, false);
        lv = (ListView) view.findViewById(R.id.listview);

        // The adapter receives the img list object itself, so later additions show once
        // notifyDataSetChanged is called.
        array_adapter = new more_apps_adapter(getActivity(), img);
        lv.setAdapter(array_adapter);
        // The request carries configuration.package_id as a query parameter.
        url = "http://www.media-host.example/android_adver/bayan_bunch.php?pkid=" + configuration.package_id;

        ci = new ConnectionDetector(getActivity());
        connection_status = ci.isConnectingToInternet();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connectivity is checked again at tap time instead of reusing the result from
                // view creation.
                ci = new ConnectionDetector(getActivity());
                connection_status = ci.isConnectingToInternet();
                if (connection_status) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market: scheme is tried first; if no activity accepts it, the web store
                    // address is tried, and if that also fails the tap does nothing.
                    intent.setData(Uri.parse("market://details?id=" + pid.get(position)));
                    if (!MyStartActivity(intent)) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pid.get(position)));
                        if (!MyStartActivity(intent)) {
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Connect Internet and Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        });


        if (connection_status) {
            load = new Load_apps().execute();
        } else {
            SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The count defaults to 0 when nothing was ever cached, which leaves the list empty; a
            // missing pid_i or img_i key adds null at that index.
            int size = mSharedPreference.getInt("size", 0);
            for (int i = 0; i < size; i++) {
                pid.add(mSharedPreference.getString("pid_" + i, null));
                img.add(mSharedPreference.getString("img_" + i, null));
            }
            array_adapter.notifyDataSetChanged();
        }

        return view;
    }

    /**
     * Returns false when no activity can handle the intent, instead of letting the exception
     * escape.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    private class Load_apps extends AsyncTask<Void, Void, Void> {
        // Filled off the UI thread, and added to pid and img in onPostExecute.
        ArrayList<String> loaded_pid = new ArrayList<>();
        ArrayList<String> loaded_img = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor mEdit = sp.edit();

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONArray apps = new JSONArray(jsonStr);

                    // Clear the previously cached entries
                    if (apps.length() > 0) {
                        mEdit.putInt("size", 0);
                        for (int i = 0; i < 50; i++) {
                            mEdit.remove("pid_" + i);
                            mEdit.remove("img_" + i);
                        }
                    }
                    // size is written even for an empty array, so a later offline read then finds
                    // no entries.
                    mEdit.putInt("size", apps.length());
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject c = apps.getJSONObject(i);

                        loaded_pid.add(c.getString("package"));
                        loaded_img.add(c.getString("app_image"));

                        Log.w("package", "" + c.getString("package"));
                        Log.w("app_image", "" + c.getString("app_image"));
                        mEdit.remove("pid_" + i);
                        mEdit.putString("pid_" + i, c.getString("package"));
                        mEdit.remove("img_" + i);
                        mEdit.putString("img_" + i, c.getString("app_image"));
                    }

                    // A JSONException skips this commit, so the cache keeps its old contents,
                    // while entries parsed before the error still reach the screen.
                    mEdit.commit();

                } catch (final JSONException e) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The lists are appended to rather than replaced; onCreateView emptied them before
            // this task started.
            pid.addAll(loaded_pid);
            img.addAll(loaded_img);
            array_adapter.notifyDataSetChanged();

        }
    }

}
