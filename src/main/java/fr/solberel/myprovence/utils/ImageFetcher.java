/*
 * Each load call starts its own AsyncTask on the shared thread pool, so loads run in parallel and
 * may finish in any order. The task records its data against the view when it is constructed and
 * decodes the bitmap off the main thread. In onPostExecute it shows the bitmap only if the view's
 * latest request is still this one, optionally cut to a circle or tinted.
 */
package fr.solberel.myprovence.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images off the main thread into ImageViews. An image is either a URL or, as the category
 * icons are, Base64 text.
 */
public class ImageFetcher {

    private Context mContext;
    /**
     * The image last asked for each view: a recycled row shows only that one.
     */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

    public ImageFetcher(Context context) {
        mContext = context;
    }

    public void loadImage(String data, ImageView imageView) {
        new LoadTask(data, imageView, null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the image and tints it with the color (MULTIPLY).
     */
    public void loadImage(String data, ImageView imageView, int color) {
        new LoadTask(data, imageView, color, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the image cut to a circle.
     */
    public void loadRoundImage(String data, ImageView imageView) {
        new LoadTask(data, imageView, null, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String data;
        private final ImageView imageView;
        private final Integer color;
        private final boolean round;

        LoadTask(String data, ImageView imageView, Integer color, boolean round) {
            this.data = data;
            this.imageView = imageView;
            this.color = color;
            this.round = round;
            // Recorded on the calling thread before the task runs, so a later call for the same
            // view replaces it at once.
            requested.put(imageView, data);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Null data yields no bitmap, so the view keeps whatever it showed.
            if (data == null) {
                return null;
            }
            // Any text not starting with "http" is taken as Base64; decodeByteArray returns null
            // when the bytes are not an image.
            if (!data.startsWith("http")) {
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            try (InputStream in = new URL(data).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view shows this bitmap only if its latest request holds this very data string.
            if (bitmap == null || data != requested.get(imageView)) {
                return;
            }
            if (round) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                drawable.setCircular(true);
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            if (color != null) {
                imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
