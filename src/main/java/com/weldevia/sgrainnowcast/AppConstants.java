/*
 * Collects the app-wide settings in one place: the remote image and data addresses, the browser
 * user-agent string, the animation frame count, the retry count and the storage paths, all as
 * public static fields that other classes read directly.
 */
package com.weldevia.sgrainnowcast;

import android.os.Environment;

import java.io.File;

public final class AppConstants {
    public static String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36";
    public static String BASE_MAP_URL = "http://www.weather.gov.sg/wp-content/themes/wiptheme/assets/img/base-853.png";
    public static String RAIN_LATEST_PREFIX = "http://www.weather.gov.sg/files/rainarea/50km/v2/dpsri_70km_";
    public static String RAIN_240KM_PREFIX = "http://www.weather.gov.sg/files/rainarea/240km/dpsri_240km_";
    public static String RAIN_ANIMATION_PREFIX = "http://www.weather.gov.sg/files/rainarea/50km/v2/dpsri_70km_";
    /**
     * buildFrameUrls makes this many ten-minute frames, and showNextFrame wraps frameIndex at this
     * value.
     */
    public static int FRAME_COUNT = 12;
    public static String PSI_URL = "http://www.nea.gov.sg/anti-pollution-radiation-protection/air-pollution-control/psi/1-hr-pm2-5-readings";
    public static String TRAFFIC_IMAGE_URL = "http://datamall2.mytransport.sg/ltaodataservice/Traffic-Images";

    public static int IMAGE_RETRY_COUNT = 1;
    
    /**
     * Built once when the class is first loaded, from the external storage root plus a fixed
     * folder name; SHARED_IMAGE_PATH below is derived from it.
     */
    public static String STORAGE_DIR = Environment.getExternalStorageDirectory() + File.separator + "SgRainNowCast";
    public static String SHARED_IMAGE_PATH = STORAGE_DIR + File.separator + "SharedImage.jpg";
}
