/*
 * Adapter that shows one image row per URL in the list it is given. Each row starts as a
 * light-grey placeholder, and the bitmap replaces it once a background task has fetched and
 * decoded the image through HttpHandler.download. Row count, items and ids all come straight from
 * that list by position.
 */
package com.renvatia.fahad_shah;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One row per app: its image, fetched from the app_image URL in img, over a grey placeholder.
 */
public class more_apps_adapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> img;

    public more_apps_adapter(Context context, ArrayList<String> img) {
        mContext = context;
        this.img = img;
    }

    @Override
    public int getCount() {
        return img.size();
    }

    @Override
    public String getItem(int position) {
        return img.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new view is made on every call and the recycled one is ignored, so each call also
        // starts its own fetch.
        ImageView image = new ImageView(mContext);
        image.setMinimumHeight(160);
        image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        new Load_image(image).execute(img.get(position));
        return image;
    }

    private static class Load_image extends AsyncTask<String, Void, Bitmap> {

        private final ImageView image;

        Load_image(ImageView image) {
            this.image = image;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                new HttpHandler().download(url[0], bytes);
            } catch (IOException e) {
                // A failed fetch returns null, and onPostExecute then leaves the placeholder in
                // place.
                return null;
            }
            // Bytes that can't be decoded as an image also give null here.
            return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
