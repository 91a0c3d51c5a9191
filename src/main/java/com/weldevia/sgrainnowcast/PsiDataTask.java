package com.weldevia.sgrainnowcast;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask executed that loads data for PSI fragment. The page is downloaded
 * off the UI thread and parsed when the download is done.
 */
final class PsiDataTask extends AsyncTask {

    /**
     * Take a reference to the calling activity
     */
    private MainActivity activity;

    /**
     * Assign context to this temporary variable when worker thread is made
     * 
     * @param aActivity
     *            context that creates this worker thread
     */
    PsiDataTask(MainActivity aActivity) {
        super();
        this.activity = aActivity;
    }

    /**
     * Determine PSI1h color based on PSI1h value
     * 
     * @param aPsi1h
     *            PSI1h value
     * @return PSI1h color according to indicated limits
     */
    private static int colorForPsi(String aPsi1h) {
        // This default stays when the value is not an integer, since the parse exception is
        // swallowed.
        int resId = R.color.psi_text_color;
        try {
            int psiValue = Integer.parseInt(aPsi1h);
            // Bands: up to 55 good, 56-150 moderate, 151-250 unhealthy, above 250 hazardous.
            // Values are integers, so no value falls between bands, and negative values count as
            // good.
            if (psiValue <= 55) {
                resId = R.color.psi_text_good_color;
            } else if ((psiValue >= 56) && (psiValue <= 150)) {
                resId = R.color.psi_text_moderate_color;
            } else if ((psiValue >= 151) && (psiValue <= 250)) {
                resId = R.color.psi_text_unhealthy_color;
            } else if (psiValue > 250) {
                resId = R.color.psi_text_hazardous_color;
            }
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * Helper method to parse NEA's HTML for time
     * 
     * @param aPage
     *            the HTML page
     * @param aList
     *            the list for each data type
     */
    private static void parseTimes(String aPage, List aList) {
        // You could use regular expressions but the task is straight forward so
        // use string indexing method
        int nextBegin = 0;
        // Scans each text between '>' and the next '<'. Only non-empty texts containing AM or PM
        // are kept, e.g. "<td>1PM</td>" adds "1PM". The label cell "Time" is dropped.
        while (nextBegin != -1) {
            int begin = aPage.indexOf(">", nextBegin);
            int end = aPage.indexOf("<", begin);
            // The next search starts at this '<', so it finds the '>' that closes the next tag.
            nextBegin = end;
            if ((begin == -1) || (end == -1)) {
                break;
            }
            begin++;
            String s = aPage.substring(begin, end);
            s = s.trim();
            if (s.length() == 0) {
                continue;
            }
            if ((s.contains("PM")) || (s.contains("AM"))) {
                aList.add(s);
            }
        }
    }

    /**
     * Method that contains HTTPGet code that is used to access NEA
     * 
     * @param aArg
     *            aArg[0] is the url of the PSI page
     */
    private String[] fetchPage(String... aArg) {
        // Returns null when cancelled before starting or on any exception, and onPostExecute then
        // leaves the views untouched.
        String[] result = null;
        try {
            if (isCancelled()) {
                return null;
            }
            // Send a HTTP GET request to PSI url with header
            String psiUrl = aArg[0];
            HttpGet get = new HttpGet(psiUrl);
            get.addHeader("Host", "www.nea.gov.sg");
            get.addHeader("User-Agent", AppConstants.USER_AGENT);

            // Let HTTP client get the page
            HttpResponse response = new DefaultHttpClient().execute(get);

            // Obtain the HTML page now
            HttpEntity entity = response.getEntity();
            String page = EntityUtils.toString(entity);
            // onPostExecute matches row labels line by line, so each table row must sit on one
            // line of the page.
            result = page.split("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Helper method to parse NEA's HTML for values
     * 
     * @param aPage
     *            the HTML page
     * @param aList
     *            the list for each data type
     */
    private static void parseValues(String aPage, List aList) {
        // You could use regular expressions but the task is straight forward so
        // use string indexing method
        int nextBegin = 0;
        while (nextBegin != -1) {
            int begin = aPage.indexOf(">", nextBegin);
            int end = aPage.indexOf("<", begin);
            nextBegin = end;
            if ((begin == -1) || (end == -1)) {
                break;
            }
            begin++;
            String s = aPage.substring(begin, end);
            s = s.trim();
            if (s.length() == 0) {
                continue;
            }
            // Only texts that parse as an int are kept, e.g. "<td>North</td><td>45</td><td>-</td>"
            // adds just "45". Signed numbers such as "-5" also parse.
            try {
                Integer.parseInt(s);
                aList.add(s);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Worker body that downloads the PSI page
     * 
     * @param aArg
     *            objects to pass from initiator
     */
    @Override
    protected final Object doInBackground(Object... aArg) {
        return fetchPage((String) aArg[0]);
    }

    /**
     * Method that is to be executed after work is done in background thread
     * 
     * @param aResult
     *            object return from background thread
     */
    @Override
    protected final void onPostExecute(Object aResult) {
        // The dialog is dismissed before the null check, so it closes even when fetching failed.
        String[] result = (String[]) aResult;
        if (this.activity.progressDialog != null) { // Ensure hide dialog if it is shown
            this.activity.progressDialog.dismiss();
        }
        if (result == null) {
            return;
        }

        // Collect the values of each row of the page
        List<String> timeList = new ArrayList<String>();
        List<String> northList = new ArrayList<String>();
        List<String> southList = new ArrayList<String>();
        List<String> eastList = new ArrayList<String>();
        List<String> westList = new ArrayList<String>();
        List<String> centralList = new ArrayList<String>();
        for (int line = 0; line < result.length; line++) {
            String s = result[line];
            // Each line feeds at most one list, chosen by the first label that matches in this
            // order.
            if (s.contains(">Time<")) {
                parseTimes(s, timeList);
            } else if (s.contains(">North<")) {
                parseValues(s, northList);
            } else if (s.contains(">South<")) {
                parseValues(s, southList);
            } else if (s.contains(">East<")) {
                parseValues(s, eastList);
            } else if (s.contains(">West<")) {
                parseValues(s, westList);
            } else if (s.contains(">Central<")) {
                parseValues(s, centralList);
            }
        }

        // A page without readings, such as an error page, leaves the views as a failed download does
        if (northList.isEmpty()) {
            return;
        }

        // Display the latest data at the top of this fragment, first the time of the latest reading,
        // as the time row also lists the hours still to come
        String currentTime = timeList.get(northList.size() - 1);
        String currentNorth = northList.get(northList.size() - 1);
        String currentSouth = southList.get(southList.size() - 1);
        String currentEast = eastList.get(eastList.size() - 1);
        String currentWest = westList.get(westList.size() - 1);
        String currentCentral = centralList.get(centralList.size() - 1);
        this.activity.hazeTimeText.setText("Time:" + currentTime);
        this.activity.hazeNorthText.setText(Html
                .fromHtml("<small>PM<sub><small>2.5</small></sub></small>:" + currentNorth));
        this.activity.hazeSouthText.setText(Html
                .fromHtml("<small>PM<sub><small>2.5</small></sub></small>:" + currentSouth));
        this.activity.hazeEastText.setText(Html
                .fromHtml("<small>PM<sub><small>2.5</small></sub></small>:" + currentEast));
        this.activity.hazeWestText.setText(Html
                .fromHtml("<small>PM<sub><small>2.5</small></sub></small>:" + currentWest));
        this.activity.hazeCentralText.setText(Html
                .fromHtml("<small>PM<sub><small>2.5</small></sub></small>:" + currentCentral));
        this.activity.hazeNorthText.setTextColor(this.activity.getResources().getColor(colorForPsi(currentNorth)));
        this.activity.hazeSouthText.setTextColor(this.activity.getResources().getColor(colorForPsi(currentSouth)));
        this.activity.hazeEastText.setTextColor(this.activity.getResources().getColor(colorForPsi(currentEast)));
        this.activity.hazeWestText.setTextColor(this.activity.getResources().getColor(colorForPsi(currentWest)));
        this.activity.hazeCentralText.setTextColor(this.activity.getResources().getColor(colorForPsi(currentCentral)));

        // Add a header row followed by one entry per reading
        this.activity.historyAdapter.add(new PsiReading("Time", "N", "S", "E", "W", "C"));
        // The loop is bounded by northList. The other lists must hold at least as many entries,
        // and the same index is taken as the same reading in every list.
        for (int line = 0; line < northList.size(); line++) {
            String time = timeList.get(line);
            String north = northList.get(line);
            String south = southList.get(line);
            String east = eastList.get(line);
            String west = westList.get(line);
            String central = centralList.get(line);

            // Stop at the first entry whose north value contains '-'
            if (north.contains("-")) {
                break;
            }
            PsiReading data = new PsiReading(time, north, colorForPsi(north), south, colorForPsi(south), east,
                    colorForPsi(east), west, colorForPsi(west), central, colorForPsi(central));
            this.activity.historyAdapter.add(data);
        }        
    }

    /**
     * Method that triggers ProgressDialog and as the user initiates this worker
     * thread, the only interaction allowed would be to cancel the operation.
     */
    @Override
    protected final void onPreExecute() {
        // The dialog is indeterminate and cancelable. Cancelling it goes through
        // PsiCancelListener, which cancels this task.
        this.activity.progressDialog = ProgressDialog.show(this.activity.context, "Please wait...",
                "Loading the data", true, true, new PsiCancelListener(this));
    }
}
