package com.weldevia.sgrainnowcast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * AsyncTask class to download the bitmap used for rain map fragment. The download is done off the UI thread
 * to avoid UI becoming unresponsive.
 */
final class ImageLoadTask extends AsyncTask
{

    /**
     * Owner of this task, used for logging and for showing the error image
     */
    private MainActivity activity;
    
    /**
     * Image view in container fragment to indicate which view to physically show bitmap
     */
    private ImageView imageView;

    /**
     * Constructor assigning each local variable to parameter that is passed
     * 
     * @param activity context that calls this thread
     * @param imageView image view to remotely update
     */
    public ImageLoadTask(MainActivity activity, ImageView imageView) {
        super();
        this.activity = activity;
        this.imageView = imageView;
    }

/**
 * Method that should be invoked before this worker thread does its work
 */
    @Override
    protected final void onPreExecute() {
        this.activity.appendLog("onPreExecute::Starting image loading operation");
    }

 /**
  * Worker body that downloads the bitmap, see {@link #downloadBitmap}
  * 
  * @param aArg objects to pass from initiator
  */
    @Override
    protected final Object doInBackground(Object... aArg) {
        // Only aArg[0], the image URL, is used.
        return downloadBitmap((String) aArg[0]);
    }

/**
 * Shows the downloaded bitmap, or the error image when the download failed
 */
    @Override
    protected final void onPostExecute(Object aResult) {
        // A null result means an exception occurred or BitmapFactory could not decode the stream.
        Bitmap result = (Bitmap)aResult;
        if (result == null) {
            // Show error drawable
            this.activity.appendLog("onPostExecute::No bitmap available to load");
            // The error image goes to the activity's rainImage, not to the imageView given to
            // this task.
            this.activity.rainImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.rainmap_error));
        } else {
            this.activity.appendLog("onPostExecute::Setting bitmap now");
            this.imageView.setImageBitmap(result);
        }
    }


    /**
     * Downloading of bitmap occurs in background via this method
     * 
     * @param aArg  image url
     * @return downloaded bitmap
     */
    private Bitmap downloadBitmap(String... aArg) {
        this.activity.appendLog("doInBackground::Downloading bitmap");
        Bitmap bm = null;
        String url = aArg[0];
        try {
            URL aURL = new URL(url);
            // Any exception, including a malformed URL, ends in the catch below.
            InputStream stream = aURL.openStream();
            bm = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            this.activity.appendLog("doInBackground::Fail to download bitmap");
            e.printStackTrace();
            // Returning null makes onPostExecute show the error image.
            return null;
        }
        this.activity.appendLog("doInBackground::Return downloaded bitmap now");
        return bm;
    }
}
