package com.weldevia.sgrainnowcast;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Finds the newest rain map image time by probing the server, then asks the activity to show that
 * image.
 */
final class TimestampTask extends AsyncTask
{
    
    /**
     * The object reference of the context that defines the worker thread, provide access to method of owner
     */
    private MainActivity activity;
	
    /**
     * Create the worker thread that accept owner as parameter and assign it to local variable
     * 
     * @param aActivity
     *            owner
     */	
    TimestampTask(MainActivity aActivity) {
		super();
        this.activity = aActivity;
	}

/**
 * Method that should be invoked before this worker thread does its work
 */
    @Override
    protected final void onPreExecute() {
        this.activity.appendLog("onPreExecute::Starting thread operation");
    }

 /**
  * Worker body that represents the task for background thread to do
  * 
  * See {@link #findLatestImageTime()}
  *
  * @param aArg  objects to pass from initiator
  */
    @Override
    protected final Object doInBackground(Object... aArg) {
        return findLatestImageTime();
    }

/**
 * Method that is to be executed after work is done in background thread
 * 
 * @param aResult
 *            object return from background thread
 */
    @Override
    protected final void onPostExecute(Object aResult) {
        // Null means none of the three probed times had an image, or an IOException occurred.
        Calendar imageTime = (Calendar)aResult;
        if (imageTime == null) {
            this.activity.appendLog("onPostExecute::Finsh thread operation with result null");
            this.activity.rainImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.rainmap_error));
        } else {
            this.activity.appendLog("onPostExecute::Finsh thread operation with non null result");
            this.activity.buildFrameUrls(imageTime);
            // The image time is stored on the activity before refreshMap is called.
            this.activity.refreshMap(AppConstants.BASE_MAP_URL, true);
        }
    }
	
	/**
	 * Determine latest image time rounding to 5 minutes as image is indexed in 5 minutes interval by nearest 5 minutes.
	 * Up to three times are tried, going back 5 minutes each time.
	 * @return image time of the closest 5 minutes rounded e.g 11:53 -> 11:50, or null if no image was found
	 */
    private Calendar findLatestImageTime() {
        Calendar latestTime = null;
        try {
            int reducingMinute = 5;
            // Calendar.getInstance and SimpleDateFormat both use the device default time zone, so
            // the URL time is local device time.
            latestTime = Calendar.getInstance();
            // Rounds down to a multiple of 5, e.g. minute 53 -> 50 and minute 4 -> 0. Seconds and
            // milliseconds are left as they are, but the format below prints only down to minutes.
            int time = (latestTime.get(Calendar.MINUTE) / 5) * 5;
            // Setting these fields to their own values leaves them unchanged.
            latestTime.set(Calendar.YEAR, latestTime.get(Calendar.YEAR));
            latestTime.set(Calendar.MONTH, latestTime.get(Calendar.MONTH));
            latestTime.set(Calendar.DATE, latestTime.get(Calendar.DATE));
            latestTime.set(Calendar.HOUR_OF_DAY, latestTime.get(Calendar.HOUR_OF_DAY));
            latestTime.set(Calendar.MINUTE, time);
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
            // Probes three times, e.g. 11:50, 11:45, 11:40. Calendar.add rolls over hours and
            // days, so 00:00 becomes 23:55 of the previous day.
            for (int i = 0; i < 3; i++) {
                Date queryTime = latestTime.getTime();
                String requestURL = AppConstants.RAIN_LATEST_PREFIX + sd.format(queryTime) + "0000dBR.dpsri.png";
                this.activity.appendLog("doInBackground::Check if image exist at time " + sd.format(queryTime));
                HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // Only status 200 counts as found; any other code moves back 5 minutes.
                int statusCode = connection.getResponseCode();
                connection.disconnect();
                if (statusCode == 200) {
                    this.activity.appendLog("doInBackground::Image exist at time " + sd.format(queryTime));
                    // Returns the same Calendar instance that the loop adjusts.
                    return latestTime;
                } else {
                    this.activity.appendLog("doInBackground::Image does not exist so reduce 5 minutes");
                    latestTime.add(Calendar.MINUTE, -reducingMinute);
                }
            }
            this.activity.appendLog("doInBackground::Out of loop and return null calendar");   
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            latestTime = null;
        }
        return latestTime;
    }	
}
