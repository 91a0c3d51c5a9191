package com.weldevia.sgrainnowcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void noRealHosts() {
        AppConstants.RAIN_LATEST_PREFIX = AppConstants.PSI_URL = "http://127.0.0.1:9/";
    }

    @Test
    public void launchShowsTheLegacyMapAndThePm25PanelAndWritesTheLog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ImageView baseMap = activity.findViewById(R.id.sgmap_image);
        assertEquals(R.drawable.rainmap_base_legacy, shadowOf(baseMap.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.haze_north_region).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.expressway_image).getVisibility());
        String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "log.txt").toPath()));
        assertTrue(log.contains("OnCreate::Application started"));
    }
}
