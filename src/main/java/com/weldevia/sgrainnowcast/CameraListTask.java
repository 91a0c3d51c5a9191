package com.weldevia.sgrainnowcast;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * AsyncTask class to download camera information and return a structure instead of doing everything within UI thread.
 * This class returns ArrayList list of CameraInfo for the activity to display.
 */
final class CameraListTask extends AsyncTask
{
    /**
     * Take a reference to the calling activity
     */
    private MainActivity activity;

    /**
     * Constructor that assigns parameter that is passed to private class variable
     * 
     * @param activity that creates it
     */
    CameraListTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

/**
 * Method that triggers ProgressDialog and as the user initiates this worker thread, the only interaction allowed would be to
 * cancel the operation.
 */
    @Override
    protected final void onPreExecute() {
        // The dialog is indeterminate and cancelable. Cancelling it goes through
        // CameraCancelListener, which cancels this task. It is stored on the activity so
        // onPostExecute can dismiss it.
        this.activity.progressDialog = ProgressDialog.show(this.activity.context, "Please wait...", "Loading the camera",
                true, true, new CameraCancelListener(this));
    }

 /**
  * Method that represents background task
  * 
  * @param aArg aArg[0] is the region selected by the user
  */
    @Override
    protected final Object doInBackground(Object... aArg) {        
        // aArg[0] is the region key looked up in expresswayCameras.
        return loadCameras((String) aArg[0]);
    }

/**
 * Method that is to be executed after work is done in background thread
 * 
 * @param aResult
 *            object return from background thread
 */
    @Override
    protected final void onPostExecute(Object aResult) {
        // The result can be null (cancelled, unknown region or unexpected failure), and it is
        // passed to showTrafficCameras unchanged.
        ArrayList<CameraInfo> result = (ArrayList<CameraInfo>)aResult;        
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        try {
            // Exceptions from showTrafficCameras are caught and printed here, so they stay inside this
            // method.
            this.activity.showTrafficCameras(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method that downloads the camera information in two pages and keeps the cameras of the region
     * 
     * @param aArg aArg[0] represents the region of desired cameras
     * @return camera list, or null if cancelled or the region is unknown
     */
    private ArrayList loadCameras(String... aArg) {
        try {
            // Cancellation is checked only here, before either download starts.
            if (isCancelled()) {
                return null;
            }
            // Obtain the map of camera id to area for the region
            TreeMap<String, String> cameraMap = (TreeMap<String, String>)this.activity.expresswayCameras.get(aArg[0]);
            if (cameraMap == null) {
                return null;
            }
            // Define variable to be used to track api
            String line = null;
            String url = AppConstants.TRAFFIC_IMAGE_URL;
            ArrayList<String> linkList = new ArrayList<String>();
            // The activity's own cameraNames is cleared and refilled, and this same list object is
            // returned.
            this.activity.cameraNames.clear();
    
            // Download 1st instance of data
            try {
                URL anURL = new URL(url);
                URLConnection conn = anURL.openConnection();
                conn.setRequestProperty("accept", "application/atom+xml");
                conn.addRequestProperty("AccountKey", "YOUR_ACCOUNT_KEY");
                conn.addRequestProperty("UniqueUserID", "YOUR_UNIQUE_USER_ID");
                InputStream inputStream = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String updateTime = "---";
                // If several lines hold both tags, the last one wins. The value stays "---" when
                // none do. 9 is the length of "<updated>".
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                    int updateIndex1 = line.indexOf("<updated>");
                    int updateIndex2 = line.indexOf("</updated>");
                    if ((updateIndex1 != -1) && (updateIndex2 != -1)) {
                        updateTime = line.substring(updateIndex1 + 9, updateIndex2);
                    }
                }
                rd.close();
                // Splitting gives one chunk per entry. The leading feed header has no CameraID
                // tag, so the check below skips it.
                String[] tokenData = sb.toString().split("<m:properties>");
                for (int i = 0; i < tokenData.length; i++) {
                    if (tokenData[i].contains("<d:CameraID>")) {
                        CameraInfo data = new CameraInfo();
                        // 12 is the length of "<d:CameraID>".
                        String cameraId = tokenData[i].substring(tokenData[i].indexOf("<d:CameraID>") + 12,
                                tokenData[i].indexOf("</d:CameraID>"));
                        // Skip camera ids that were already seen
                        if (linkList.contains(cameraId)) {
                            continue;
                        } else {
                            linkList.add(cameraId);
                        }
                        boolean isValid = false;
                        // Same outcome as cameraMap.containsKey(cameraId).
                        Iterator<Map.Entry<String, String>> cmIter = cameraMap.entrySet().iterator();
                        while (cmIter.hasNext()) {
                            Map.Entry<String, String> cmEntry = cmIter.next();
                            if (cameraId.equals(cmEntry.getKey())) {
                                isValid = true;
                                break;
                            }
                        }
                        if (isValid == false) {
                            continue;
                        }
                        // 13 is the length of "<d:ImageLink>". An entry without these tags makes
                        // substring throw, and the catch below then ends this page.
                        String imageLink = tokenData[i].substring(
                                tokenData[i].indexOf("<d:ImageLink>") + 13, tokenData[i]
                                        .indexOf("</d:ImageLink>"));
                        data.setCameraId(cameraId);
                        data.setRegion(aArg[0]);
                        data.setArea(cameraMap.get(cameraId));
                        // toLocalHourMinute receives "---" when the page had no updated tag.
                        data.setUpdateTime(MainActivity.toLocalHourMinute(updateTime));
                        data.setImageLink(imageLink);
                        this.activity.cameraNames.add(data);
                    }
                }
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    
            // Download 2nd instance of data
            try {
                url = AppConstants.TRAFFIC_IMAGE_URL;
                // The second request asks the service to skip the first 50 entries. Only these two
                // requests are made.
                url += "?$skip=50";
                URL anURL = new URL(url);
                URLConnection conn = anURL.openConnection();
                conn.setRequestProperty("accept", "application/atom+xml");
                conn.addRequestProperty("AccountKey", "YOUR_ACCOUNT_KEY");
                conn.addRequestProperty("UniqueUserID", "YOUR_UNIQUE_USER_ID");
                InputStream inputStream = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                // Each page keeps its own update time.
                String updateTime = "---";
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                    int updateIndex1 = line.indexOf("<updated>");
                    int updateIndex2 = line.indexOf("</updated>");
                    if ((updateIndex1 != -1) && (updateIndex2 != -1)) {
                        updateTime = line.substring(updateIndex1 + 9, updateIndex2);
                    }
                }
                rd.close();
                String[] tokenData = sb.toString().split("<m:properties>");
                for (int i = 0; i < tokenData.length; i++) {
                    if (tokenData[i].contains("<d:CameraID>")) {
                        CameraInfo data = new CameraInfo();
                        String cameraId = tokenData[i].substring(tokenData[i].indexOf("<d:CameraID>") + 12,
                                tokenData[i].indexOf("</d:CameraID>"));
                        // Skip camera ids that were already seen
                        if (linkList.contains(cameraId)) {
                            continue;
                        } else {
                            linkList.add(cameraId);
                        }
                        boolean isValid = false;
                        Iterator<Map.Entry<String, String>> cmIter = cameraMap.entrySet().iterator();
                        while (cmIter.hasNext()) {
                            Map.Entry<String, String> cmEntry = cmIter.next();
                            if (cameraId.equals(cmEntry.getKey())) {
                                isValid = true;
                                break;
                            }
                        }
                        if (isValid == false) {
                            continue;
                        }
                        String imageLink = tokenData[i].substring(
                                tokenData[i].indexOf("<d:ImageLink>") + 13, tokenData[i]
                                        .indexOf("</d:ImageLink>"));
    
                        data.setCameraId(cameraId);
                        data.setRegion(aArg[0]);
                        data.setArea(cameraMap.get(cameraId));
                        data.setUpdateTime(MainActivity.toLocalHourMinute(updateTime));
                        data.setImageLink(imageLink);
                        this.activity.cameraNames.add(data);
                    }
                }
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returns the shared list even when both requests failed, in which case it is empty.
            return this.activity.cameraNames;            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when an exception escaped the outer try.
        return null;
    }
}
