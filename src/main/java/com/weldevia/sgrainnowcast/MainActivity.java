/*
 * Runs the main screen, which stacks a base map, a rain radar image and optional expressway, town
 * and MRT overlays, and shows a PSI panel with a history list. onCreate sets up the log, finds
 * every view, reads the overlay and map-style preferences, starts PsiDataTask and TimestampTask,
 * and builds a fixed table of expressway cameras. buildFrameUrls fills three index-aligned lists
 * of frame URLs and times, which showLatestFrame and showNextFrame read. The animating flag is
 * state shared by these methods: showNextFrame sets it, showLatestFrame clears it, and
 * setOverlayVisibility changes overlays only while it is false. The menu refreshes the map, steps
 * through frames, toggles overlays, opens camera lists and shares a screenshot.
 */
package com.weldevia.sgrainnowcast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MainActivity extends Activity {
    private ArrayList<Bitmap> rainAnimationList = new ArrayList<Bitmap>();
    private ImageView baseMapImage = null;
    private ImageView baseOutlineImage = null;
    ImageView rainImage = null;
    private ImageView rainAnimationImage = null;
    private ImageView expresswayImage = null;
    private ImageView townImage = null;
    private ImageView mrtImage = null;
    private ImageView rainLegendImage = null;
    private TextView rainTimeText = null;
    TextView hazeTimeText = null;
    TextView hazeNorthText = null;
    TextView hazeSouthText = null;
    TextView hazeEastText = null;
    TextView hazeWestText = null;
    TextView hazeCentralText = null;
    private LinearLayout hazeNorthRegion = null;
    private LinearLayout hazeSouthRegion = null;
    private LinearLayout hazeEastRegion = null;
    private LinearLayout hazeWestRegion = null;
    private LinearLayout hazeCentralRegion = null;
    private LinearLayout hazeLegend = null;
    private ListView historyList;
    HistoryAdapter historyAdapter;
    List<PsiReading> historyItems = null;
    private TrafficCameraAdapter trafficAdapter = null;
    ProgressDialog progressDialog = null;
    Context context = null;
    /**
     * Set to true by the first showNextFrame call and back to false by showLatestFrame; while it
     * is true, setOverlayVisibility ignores every request.
     */
    private Boolean animating = false;
    /**
     * Index of the frame the next showNextFrame call shows. The modulo wrap keeps it in 0 to
     * FRAME_COUNT - 1.
     */
    private int frameIndex = 0;
    String latestImageUrl = null;
    /**
     * Lists filled by buildFrameUrls; the same index in each of the three lists belongs to the
     * same time, oldest first.
     */
    ArrayList<String> rainFrameUrls240km = new ArrayList<String>();
    ArrayList<String> rainFrameUrls70km = new ArrayList<String>();
    ArrayList<String> timestamps = new ArrayList<String>();
    /**
     * Raw map from an expressway's display name to a TreeMap of camera id to location text, filled
     * in onCreate.
     */
    HashMap expresswayCameras = new HashMap();
    ArrayList cameraNames = new ArrayList();

    /**
     * Overlay and map-style choices, read from preferences in onCreate; the menu flips the overlay
     * flags, and the shown code does not write them back.
     */
    private boolean showTown = false;
    private boolean showExpressway = false;
    private boolean showMrt = false;
    private boolean useLegacyMap = false;
    /**
     * Debug log in the app's external files folder, set in onCreate; appendLog does nothing while
     * it is null.
     */
    private File logFile = null;

    /**
     * Takes the part after the first "T", reads the hour and minute, adds 8 to the hour with a
     * wrap past midnight, and returns zero-padded "HH:mm"; the minute and the date are not
     * changed. Example: an input ending in "T17:05:00" gives (17 + 8) % 24 = 1, so "01:05". A null
     * input, a missing "T" or ":", or a non-numeric field throws inside the try and leaves the
     * result "---".
     */
    static String toLocalHourMinute(String dateTimeStr)
    {
        String result = "---";

        try
        {
            String hourMinute = dateTimeStr.split("T")[1];

            String[] parts = hourMinute.split(":");
            int hour = Integer.parseInt(parts[0]);
            int min = Integer.parseInt(parts[1]);

            // Update to local time
            hour = (hour + 8) % 24;

            result = String.format("%02d", hour) + ":" + String.format("%02d", min);
        }
        catch (Exception ex)
        {
        }

        return result;
    }

    final void showLatestFrame()
    {
        // This must come before the setOverlayVisibility calls below; while animating is true they
        // do nothing, so overlays toggled during an animation would stay as they were.
        animating = false;

        // Set base map image
        if (useLegacyMap == true) {
            // Each style pairs a base map with its own outline, and the two images are switched
            // together.
            baseMapImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_legacy));
            baseOutlineImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_outline_legacy));
        } else {
            baseMapImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base));
            baseOutlineImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_outline));
        }

        baseMapImage.setVisibility(View.VISIBLE);
        rainImage.setVisibility(View.VISIBLE);
        baseOutlineImage.setVisibility(View.VISIBLE);
        setOverlayVisibility(expresswayImage, showExpressway);
        setOverlayVisibility(townImage, showTown);
        setOverlayVisibility(mrtImage, showMrt);

        rainLegendImage.setVisibility(View.VISIBLE);
        rainAnimationImage.setVisibility(View.INVISIBLE);

        // With RAIN_LATEST_PREFIX equal to RAIN_ANIMATION_PREFIX, this is the same URL as the last
        // entry of rainFrameUrls70km.
        new ImageLoadTask(this, rainImage).execute(latestImageUrl);
        // After the reverse in buildFrameUrls, the last entry is the newest frame. Until the lists
        // are filled, or when no image was found, the time is left as it is.
        if (!timestamps.isEmpty())
            rainTimeText.setText(timestamps.get(AppConstants.FRAME_COUNT - 1));
    }

    /**
     * Turns an on/off flag into VISIBLE or INVISIBLE, never GONE, so the overlay keeps its place
     * in the layout; while animating, the call is ignored and the stored flag is applied by the
     * next showLatestFrame.
     */
    private void setOverlayVisibility(ImageView imageView, boolean desiredVisibility)
    {
        if (animating == false)
        {
            if (desiredVisibility == true)
                imageView.setVisibility(View.VISIBLE);
            else
                imageView.setVisibility(View.INVISIBLE);
        }
    }

    // Reloads the map display; the map URL and flag are currently not used
    void refreshMap(String mapUrl, Boolean reload)
    {
        // A refresh ends any animation and reloads the latest rain image through showLatestFrame.
        showLatestFrame();
    }

    // Builds the frame URLs and timestamps for the last FRAME_COUNT ten-minute steps, oldest first
    void buildFrameUrls(Calendar calendar)
    {
        // Both formats use the default time zone, so the URL times and the display times show the
        // same instant.
        SimpleDateFormat urlFormat = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HHmm");
        // Moves the calendar back 10 minutes on each pass: with FRAME_COUNT 12 and a start of
        // 14:30 the frames are 14:30, 14:20 and so on down to 12:40, and the caller's calendar
        // ends 120 minutes before where it started. Each list gains one entry per pass and none is
        // cleared, so the lists must start empty for the indexes used in showLatestFrame and
        // showNextFrame to hold.
        for (int frame = 0; frame < AppConstants.FRAME_COUNT; frame++) {
            Date time = calendar.getTime();
            // One time string builds the URLs for both sizes, in the form prefix + yyyyMMddHHmm +
            // "0000dBR.dpsri.png".
            String zoomOutUrl = AppConstants.RAIN_240KM_PREFIX + urlFormat.format(time) + "0000dBR.dpsri.png";
            String zoomInUrl = AppConstants.RAIN_ANIMATION_PREFIX + urlFormat.format(time) + "0000dBR.dpsri.png";
            rainFrameUrls240km.add(zoomOutUrl);
            rainFrameUrls70km.add(zoomInUrl);
            // Only the first pass sets latestImageUrl; that pass uses the calendar's starting
            // time, which is the newest frame.
            if (frame == 0) {
                latestImageUrl = AppConstants.RAIN_LATEST_PREFIX + urlFormat.format(time) + "0000dBR.dpsri.png";
            }
            String timestamp = timeFormat.format(time);
            timestamps.add(timestamp);
            calendar.add(Calendar.MINUTE, -10);
        }
        // Reversing all three lists together keeps them aligned and turns newest-first into
        // oldest-first: in the example above, index 0 becomes 12:40 and index FRAME_COUNT - 1
        // becomes 14:30.
        Collections.reverse(rainFrameUrls240km);
        Collections.reverse(rainFrameUrls70km);
        Collections.reverse(timestamps);
    }

    /**
     * Shows one animation frame per call and advances frameIndex. Until buildFrameUrls has filled
     * the frame lists, or when no image was found, it does nothing.
     */
    private void showNextFrame(boolean noZoom)
    {
        if (timestamps.isEmpty())
            return;
        // From here on, setOverlayVisibility ignores requests until showLatestFrame clears the
        // flag.
        animating = true;
        String animationUrl;

        // The no-zoom view draws the 70 km frames over the chosen base map and outline. The
        // zoomed-out view swaps in the zoom-out base map for the 240 km frames, and it hides the
        // outline and all three overlays directly, bypassing the animating check.
        if (noZoom == true)
        {
            if (useLegacyMap == true) {
                baseMapImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_legacy));
                baseOutlineImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_outline_legacy));
            } else {
                baseMapImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base));
                baseOutlineImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_outline));
            }

            animationUrl = rainFrameUrls70km.get(frameIndex);

            baseOutlineImage.setVisibility(View.VISIBLE);
            setOverlayVisibility(expresswayImage, showExpressway);
            setOverlayVisibility(townImage, showTown);
            setOverlayVisibility(mrtImage, showMrt);
        }
        else
        {
            baseMapImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_zoomout));
            animationUrl = rainFrameUrls240km.get(frameIndex);

            baseOutlineImage.setVisibility(View.INVISIBLE);
            expresswayImage.setVisibility(View.INVISIBLE);
            townImage.setVisibility(View.INVISIBLE);
            mrtImage.setVisibility(View.INVISIBLE);
        }

        baseMapImage.setVisibility(View.VISIBLE);
        // While frames step, only the animation image is shown, and the still rain image is
        // hidden.
        rainImage.setVisibility(View.INVISIBLE);
        rainLegendImage.setVisibility(View.VISIBLE);
        rainAnimationImage.setVisibility(View.VISIBLE);

        // The PSI panel and history list are hidden during the animation; showLatestFrame does not
        // show them again.
        hazeTimeText.setVisibility(View.INVISIBLE);
        hazeNorthRegion.setVisibility(View.INVISIBLE);
        hazeSouthRegion.setVisibility(View.INVISIBLE);
        hazeEastRegion.setVisibility(View.INVISIBLE);
        hazeWestRegion.setVisibility(View.INVISIBLE);
        hazeCentralRegion.setVisibility(View.INVISIBLE);
        hazeLegend.setVisibility(View.INVISIBLE);
        historyList.setVisibility(View.INVISIBLE);

        new ImageLoadTask(this, rainAnimationImage).execute(animationUrl);

        // The time text uses the same index as the URL, read before the index moves on. After
        // index FRAME_COUNT - 1 the wrap brings the next call back to index 0.
        rainTimeText.setText(timestamps.get(frameIndex));
        frameIndex = (frameIndex + 1) % AppConstants.FRAME_COUNT;
    }

    /**
     * Opens the log in append mode for each entry and closes it again, writing one line of the
     * form "yyyy-MM-dd HH:mm:ss::entry", for example "<date> <time>::OnCreate::Application
     * started". An IOException is only printed, so logging never stops the caller.
     */
    final void appendLog(String entry)
    {
        if (logFile != null)
        {
            try {
                // true sets the append-to-file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = Calendar.getInstance().getTime();

                String logline = dateFormat.format(date) + "::" + entry;

                buf.append(logline);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Show a popup dialog box to display the pictures from the given traffic camera list
    public final void showTrafficCameras(ArrayList trafficCameraList)
    {
        // No dialog is built when there are no cameras.
        if (trafficCameraList.size() == 0)
            return;

        // Custom dialog
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.traffic_gridview);
        Window window = dialog.getWindow();
        // Makes the dialog fill the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        GridView trafficGrid = (GridView) dialog.findViewById(R.id.trafficgridview);

        // Sorts the caller's list in place by its elements' natural order, so the elements must be
        // mutually Comparable or Collections.sort throws ClassCastException; the sorted list is
        // then passed to the adapter.
        Collections.sort(trafficCameraList);

        // Each call replaces trafficAdapter with a new adapter for the new dialog.
        trafficAdapter = new TrafficCameraAdapter(this, R.layout.traffic_griditemview, trafficCameraList);
        trafficGrid.setAdapter(trafficAdapter);
        dialog.show();
    }

    /**
     * Order matters here: the log file is set up before the first appendLog, views are found
     * before any visibility change, historyItems exists before it is handed to HistoryAdapter, and
     * preferences are read before the base map style is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // Start the debug log file if previously not started
        if (logFile == null) {
            logFile = new File(context.getExternalFilesDir(null), "log.txt");
        }

        // A missing log is created, and an existing one of 10485760 bytes or more is deleted and
        // started again, which limits its growth across launches.
        if (logFile.exists() == false) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (logFile.length() >= 10485760) {
                logFile.delete();

                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        appendLog("OnCreate::Application started");

        // Initialize all view elements
        baseMapImage = (ImageView) findViewById(R.id.sgmap_image);
        baseOutlineImage = (ImageView) findViewById(R.id.sgmap_outline_image);
        rainImage = (ImageView) findViewById(R.id.actual_image);
        rainAnimationImage = (ImageView) findViewById(R.id.rainAnimation_image);
        expresswayImage = (ImageView) findViewById(R.id.expressway_image);
        townImage = (ImageView) findViewById(R.id.town_image);
        mrtImage = (ImageView) findViewById(R.id.mrt_image);
        rainLegendImage = (ImageView) findViewById(R.id.rainlegend_image);
        rainTimeText = (TextView) findViewById(R.id.rain_time_textview);

        // Starting visibility: the map and outline are shown, while the animation image and all
        // overlays stay hidden until the stored flags are applied at the end of onCreate.
        baseMapImage.setVisibility(View.VISIBLE);
        baseOutlineImage.setVisibility(View.VISIBLE);
        rainAnimationImage.setVisibility(View.INVISIBLE);
        expresswayImage.setVisibility(View.INVISIBLE);
        townImage.setVisibility(View.INVISIBLE);
        mrtImage.setVisibility(View.INVISIBLE);

        // PSI related views
        hazeTimeText = (TextView) findViewById(R.id.haze_time_textview);
        hazeNorthText = (TextView) findViewById(R.id.haze_north_textview);
        hazeSouthText = (TextView) findViewById(R.id.haze_south_textview);
        hazeEastText = (TextView) findViewById(R.id.haze_east_textview);
        hazeWestText = (TextView) findViewById(R.id.haze_west_textview);
        hazeCentralText = (TextView) findViewById(R.id.haze_central_textview);
        hazeNorthRegion = (LinearLayout) findViewById(R.id.haze_north_region);
        hazeSouthRegion = (LinearLayout) findViewById(R.id.haze_south_region);
        hazeEastRegion = (LinearLayout) findViewById(R.id.haze_east_region);
        hazeWestRegion = (LinearLayout) findViewById(R.id.haze_west_region);
        hazeCentralRegion = (LinearLayout) findViewById(R.id.haze_central_region);
        hazeLegend = (LinearLayout) findViewById(R.id.haze_legend);
        // On a new activity instance the field starts null, so a new empty list is made here.
        if (historyItems == null) {
            historyItems = new ArrayList<PsiReading>();
        }

        // Inline History views
        historyList = (ListView) findViewById(R.id.hisotry_list);
        historyAdapter = new HistoryAdapter(this, R.layout.history_listitemview, historyItems);
        historyList.setAdapter(historyAdapter);

        // animating starts false on a new instance, so this check passes. If the north region is
        // currently invisible, the history is cleared, PsiDataTask starts and the whole PSI panel
        // is shown; otherwise the panel is hidden.
        if (!animating) {
            if (hazeNorthRegion.getVisibility() == View.INVISIBLE) {
                // Retrieve and display the new PSI data.
                // Old entries are cleared before the task starts so the list shows only the new
                // results.
                historyItems.clear();
                new PsiDataTask(this).execute(AppConstants.PSI_URL);

                // Make the views visible.
                hazeTimeText.setVisibility(View.VISIBLE);
                hazeNorthRegion.setVisibility(View.VISIBLE);
                hazeSouthRegion.setVisibility(View.VISIBLE);
                hazeEastRegion.setVisibility(View.VISIBLE);
                hazeWestRegion.setVisibility(View.VISIBLE);
                hazeCentralRegion.setVisibility(View.VISIBLE);
                hazeLegend.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.VISIBLE);
            } else {
                hazeTimeText.setVisibility(View.INVISIBLE);
                hazeNorthRegion.setVisibility(View.INVISIBLE);
                hazeSouthRegion.setVisibility(View.INVISIBLE);
                hazeEastRegion.setVisibility(View.INVISIBLE);
                hazeWestRegion.setVisibility(View.INVISIBLE);
                hazeCentralRegion.setVisibility(View.INVISIBLE);
                hazeLegend.setVisibility(View.INVISIBLE);
                historyList.setVisibility(View.INVISIBLE);
            }
        }

        // When nothing is stored, the overlay flags default to off and the legacy map defaults to
        // on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showTown = prefs.getBoolean(SettingsActivity.KEY_TOWN, false);
        showExpressway = prefs.getBoolean(SettingsActivity.KEY_EXPRESSWAY, false);
        showMrt = prefs.getBoolean(SettingsActivity.KEY_MRT, false);
        useLegacyMap = prefs.getBoolean(SettingsActivity.KEY_LEGACY_MAP, true);

        // Set base map image
        if (useLegacyMap == true) {
            baseMapImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_legacy));
            baseOutlineImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_outline_legacy));
        } else {
            baseMapImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base));
            baseOutlineImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_base_outline));
        }

        // The rain image shows a loading picture until another image is loaded into it.
        rainImage.setImageDrawable(getResources().getDrawable(R.drawable.rainmap_loading));

        appendLog("OnCreate::Attempt to retrieve rain image");

        // Start the task to retrieve image here.
        new TimestampTask(this).execute();

        // Expressway cameras
        expresswayCameras.clear();

        // Each expressway name maps to a TreeMap from camera id to location text. TreeMap keeps
        // the ids in ascending string order, for example 4701 before 4716.
        TreeMap<String, String> ayeList = new TreeMap<String, String>();
        ayeList.put("4701", "Alexandar Road");
        ayeList.put("4702", "Keppel Viaduct");
        ayeList.put("4704", "Lower Delta Road");
        ayeList.put("4705", "Entrance Yuan Ching Rd");
        ayeList.put("4706", "Near NUS");
        ayeList.put("4707", "Entrance Jln Ahmad Ibrahim");
        ayeList.put("4708", "Near Dover Drive");
        ayeList.put("4710", "Pandan Garden");
        ayeList.put("4712", "After Tuas West Road");
        ayeList.put("4714", "Near West Coast Walk");
        ayeList.put("4716", "Entrance Benoi Road");
        // The keys are the localized strings, so if two resources had the same text, the later put
        // would replace the earlier list.
        expresswayCameras.put(getString(R.string.eway_aye), ayeList);

        TreeMap<String, String> bukitTimahList = new TreeMap<String, String>();
        bukitTimahList.put("2703", "Chantek Flyover");
        bukitTimahList.put("2704", "Woodland Flyover");
        bukitTimahList.put("2705", "Diary Farm Flyover");
        bukitTimahList.put("2706", "After KJE Exit");
        bukitTimahList.put("2707", "Mandai Rd");
        bukitTimahList.put("2708", "Exit 5 to KJE");
        bukitTimahList.put("9703", "Woodlands South Flyover");
        expresswayCameras.put(getString(R.string.eway_bke), bukitTimahList);

        TreeMap<String, String> ctList = new TreeMap<String, String>();
        ctList.put("1701", "Moulmein Flyover");
        ctList.put("1702", "Braddell Flyover");
        ctList.put("1703", "St George's Rd");
        ctList.put("1704", "Chin Swee Rd");
        ctList.put("1705", "Ang Mo Kio Ave 5");
        ctList.put("1706", "Yio Chu Kang");
        ctList.put("1707", "Bkt Merah Flyover");
        ctList.put("1709", "Bkt Timah Rd");
        ctList.put("1711", "Ang Mo Kio Ave 1");
        expresswayCameras.put(getString(R.string.eway_cte), ctList);

        TreeMap<String, String> ecpList = new TreeMap<String, String>();
        ecpList.put("3702", "PIE Entrance");
        ecpList.put("3704", "MCE Entrance");
        ecpList.put("3705", "Changi Coast Rd Exit");
        ecpList.put("3793", "Laguna Flyover");
        ecpList.put("3795", "Marine Parade Flyover");
        ecpList.put("3796", "Tanjong Katong Flyover");
        ecpList.put("3797", "Tanjong Rhu");
        ecpList.put("3798", "Benjamin Sheares Bridge");
        expresswayCameras.put(getString(R.string.eway_ecp), ecpList);

        TreeMap<String, String> kpeList = new TreeMap<String, String>();
        kpeList.put("1001", "KPE/ECP");
        kpeList.put("1002", "Kallang Bahru");
        kpeList.put("1003", "KPE/PIE");
        kpeList.put("1004", "Kallang Way Flyover");
        kpeList.put("1005", "Defu Flyover");
        kpeList.put("1006", "Tampines Flyover");
        expresswayCameras.put(getString(R.string.eway_kpe), kpeList);

        TreeMap<String, String> kjeList = new TreeMap<String, String>();
        kjeList.put("8701", "Chao Chu Kang Flyover");
        kjeList.put("8702", "BKE Exit");
        kjeList.put("8704", "Chao Chu Kang Dr");
        kjeList.put("8706", "Tengah Flyover");
        expresswayCameras.put(getString(R.string.eway_kje), kjeList);

        TreeMap<String, String> mceList = new TreeMap<String, String>();
        mceList.put("1501", "Maxwell Road");
        mceList.put("1502", "Marina Boulevard/Coastal Drive");
        mceList.put("1503", "MCE 1.02km");
        mceList.put("1504", "MCE/ECP");
        mceList.put("1505", "Marina Boulevard");
        expresswayCameras.put(getString(R.string.eway_mce), mceList);

        TreeMap<String, String> pieList = new TreeMap<String, String>();
        pieList.put("5794", "Bedok North");
        pieList.put("5795", "Eunos Flyover");
        pieList.put("5797", "Paya Lebar Flyover");
        pieList.put("5798", "Kallang Way");
        pieList.put("5799", "Woodsville Flyover");
        pieList.put("6701", "Kim Keat Link");
        pieList.put("6703", "Thomson Flyover");
        pieList.put("6704", "Mt Pleasant");
        pieList.put("6705", "Adam Road");
        pieList.put("6706", "Bukit Timah Expressway");
        pieList.put("6708", "Nanyang Flyover");
        pieList.put("6710", "Jln Anak Bukit");
        pieList.put("6711", "PIE from ECP Changi");
        pieList.put("6712", "Exit 27 Clementi Ave 6");
        pieList.put("6713", "Simei Ave");
        pieList.put("6714", "Exit 35 KJE");
        pieList.put("6715", "Hong Kah Flyover");
        pieList.put("6716", "Tuas Flyover");
        expresswayCameras.put(getString(R.string.eway_pie), pieList);

        TreeMap<String, String> sleList = new TreeMap<String, String>();
        sleList.put("7798", "SLE Flyover");
        sleList.put("9701", "Lentor Flyover");
        expresswayCameras.put(getString(R.string.eway_sle), sleList);

        TreeMap<String, String> sentosaGatewayList = new TreeMap<String, String>();
        sentosaGatewayList.put("4798", "Towards Telok Blangah");
        sentosaGatewayList.put("4799", "Towards Sentosa");
        expresswayCameras.put(getString(R.string.eway_sentosa_gateway), sentosaGatewayList);

        TreeMap<String, String> tpeList = new TreeMap<String, String>();
        tpeList.put("7791", "Upp Changi Flyover");
        tpeList.put("7796", "Rivervale Drive");
        expresswayCameras.put(getString(R.string.eway_tpe), tpeList);

        TreeMap<String, String> cpList = new TreeMap<String, String>();
        cpList.put("2701", "Woodlands Causeway");
        cpList.put("2702", "Woodlands Checkpoint");
        cpList.put("4703", "Second Link");
        cpList.put("4713", "Tuas Checkpoint");
        expresswayCameras.put(getString(R.string.eway_checkpoints), cpList);

        // Determine if storage exists
        File storageFolder = new File(AppConstants.STORAGE_DIR);
        if(!storageFolder.exists()) {
            // Create the directory
            storageFolder.mkdirs();
        }

        // animating is still false at this point, so these calls apply the stored overlay flags.
        setOverlayVisibility(townImage, showTown);
        setOverlayVisibility(expresswayImage, showExpressway);
        setOverlayVisibility(mrtImage, showMrt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                appendLog("menuPress::action_refresh");

                // Ends any animation and reloads the latest frame.
                refreshMap(AppConstants.BASE_MAP_URL, true);
                break;
            case R.id.action_animate:
                appendLog("menuPress::action_animate");
                // Each press shows one more frame; nothing here schedules the next one, so
                // stepping depends on repeated presses.
                showNextFrame(false);
                break;
            case R.id.action_animate_no_zoom:
                appendLog("menuPress::action_animate_no_zoom");
                showNextFrame(true);
                break;
            case R.id.action_expressway:
                // The flag flips at once, but during an animation the view only changes at the
                // next showLatestFrame.
                showExpressway = !showExpressway;
                setOverlayVisibility(expresswayImage, showExpressway);
                break;
            case R.id.action_town:
                showTown = !showTown;
                setOverlayVisibility(townImage, showTown);
                break;
            case R.id.action_mrt:
                showMrt = !showMrt;
                setOverlayVisibility(mrtImage, showMrt);
                break;
            // All twelve expressway items share one handler, which passes the item's title text to
            // CameraListTask.
            case R.id.action_aye:
            case R.id.action_bke:
            case R.id.action_cte:
            case R.id.action_ecp:
            case R.id.action_kje:
            case R.id.action_kpe:
            case R.id.action_mce:
            case R.id.action_pie:
            case R.id.action_sle:
            case R.id.action_sentosa_gateway:
            case R.id.action_tpe:
            case R.id.action_checkpoints:
                // Launch the async task to obtain the file list assigned to each expressway
                new CameraListTask(this).execute(item.getTitle().toString());
                break;
            case R.id.action_share:
                // Created bitmap of entire view
                View rootView = getWindow().getDecorView().getRootView();
                // Enabling the drawing cache lets getDrawingCache return an image of the whole
                // window; that image is passed to createBitmap before the cache is disabled again.
                rootView.setDrawingCacheEnabled(true);
                Bitmap imageBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);

                // Save image to SharedImage.jpg
                File file = new File (AppConstants.SHARED_IMAGE_PATH);
                OutputStream ostream;

                try
                {
                    // Each share overwrites SharedImage.jpg at JPEG quality 90. Any failure, from
                    // opening the file to starting the chooser, ends in the "Error" toast instead
                    // of a crash.
                    ostream = new FileOutputStream(file);
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                    ostream.flush();
                    ostream.close();

                    // Put image in ACTION_SEND intent
                    Uri uri = Uri.parse("file://" + AppConstants.SHARED_IMAGE_PATH);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    // Invoke the 3rd party share intent
                    startActivity(Intent.createChooser(intent, "share"));
                }
                catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_support:
                startActivity(new Intent(this, SupportActivity.class));
                break;
            default:
                // Items not listed above fall back to Activity's own handling, and every handled
                // item returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onStop() {
        appendLog("onStop::manually kill all activities now");

        super.onStop();

        // Finishes this activity and the activities below it in the task that share its affinity,
        // so leaving the screen closes the app instead of keeping it in the background.
        finishAffinity();
    }
}
