package com.google.android.exoplayer2.demo.imagehttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that loads an album cover off the UI thread; a cover that arrives after the view
 * was given another one is dropped.
 */
public class SmartImageView extends ImageView {
    private CoverUrlRequest request;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(final CoverUrlRequest cover) {
        // Recorded before the task starts. onPostExecute compares by identity, so only the latest
        // request's cover is shown.
        request = cover;
        final Context context = getContext().getApplicationContext();
        // The pool executor lets several covers load in parallel instead of one after another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return CoverUrlRequest.loadBitmap(context, cover.url);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && request == cover) {
                    setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
