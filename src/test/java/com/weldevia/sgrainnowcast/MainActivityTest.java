/*
 * Launches MainActivity against the local server with default preferences and checks the start
 * state: the legacy base map, the PM2.5 panel shown, the expressway overlay hidden, and the start
 * entry in log.txt.
 */
package com.weldevia.sgrainnowcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MainActivityTest extends StandInTest {

    @Test
    public void launchShowsTheLegacyMapAndThePm25PanelAndWritesTheLog() throws Exception {
        MainActivity activity = launch();

        ImageView baseMap = activity.findViewById(R.id.sgmap_image);
        // getCreatedFromResId names the resource the drawable was built from, so this checks which
        // map image was set, not its pixels.
        assertEquals(R.drawable.rainmap_base_legacy, shadowOf(baseMap.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.haze_north_region).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.expressway_image).getVisibility());
        String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "log.txt").toPath()));
        assertTrue(log.contains("OnCreate::Application started"));
    }
}
