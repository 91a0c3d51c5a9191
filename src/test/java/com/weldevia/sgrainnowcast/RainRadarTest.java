/*
 * Checks the rain radar against frames in the temporary folder. It covers the frame and time label
 * launch shows, the fallback and error cases, both animations and the overlay toggles.
 * deleteFrames removes frames to force each case, and frameTime gives the expected labels.
 */
package com.weldevia.sgrainnowcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class RainRadarTest extends StandInTest {

    private static String rainTime(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.rain_time_textview)).getText().toString();
    }

    @Test
    public void launchShowsTheNewestFrameAndItsTime() throws Exception {
        MainActivity activity = launch();

        // isDownloaded means a bitmap set from loaded data rather than a resource.
        assertTrue(isDownloaded(activity.rainImage.getDrawable()));
        assertEquals(frameTime(0), rainTime(activity));
    }

    @Test
    public void theProbeFallsBackFiveMinutesWhenTheNewestFrameIsMissing() throws Exception {
        // Worked out before deleting, because frameTime reads the newest name still on disk; the
        // deletion below is keyed on frameTime(0), which is also evaluated first.
        String fallback = frameTime(5);
        deleteFrames("dpsri_70km_", frameTime(0));

        MainActivity activity = launch();

        assertTrue(isDownloaded(activity.rainImage.getDrawable()));
        assertEquals(fallback, rainTime(activity));
    }

    @Test
    public void noFrameShowsTheErrorImageAndRefreshAndAnimateThenLeaveIt() throws Exception {
        // An empty prefix and an empty time match every file, so all frames go.
        deleteFrames("", "");

        MainActivity activity = launch();

        assertEquals(R.drawable.rainmap_error, resourceOf(activity.rainImage.getDrawable()));
        assertEquals("", rainTime(activity));
        // With nothing to show, each of these keeps the error image visible and the label empty.
        for (String name : new String[] {"refresh", "animate", "animate_no_zoom"}) {
            press(activity, name);
            assertEquals(R.drawable.rainmap_error, resourceOf(activity.rainImage.getDrawable()));
            assertEquals(View.VISIBLE, activity.rainImage.getVisibility());
            assertEquals("", rainTime(activity));
        }
    }

    @Test
    public void refreshShowsTheLatestFrameAgainAfterAnimating() throws Exception {
        MainActivity activity = launch();
        press(activity, "animate");

        press(activity, "refresh");

        assertEquals(View.VISIBLE, activity.rainImage.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rainAnimation_image).getVisibility());
        assertEquals(frameTime(0), rainTime(activity));
    }

    @Test
    public void animateStepsThroughTheTwelve240kmFramesOldestFirstAndWraps() throws Exception {
        MainActivity activity = launch();
        // Deleted after launch, so launch still had its 70km frame. From here only dpsri_240km_
        // frames can be shown, and frameTime reads the newest of those.
        deleteFrames("dpsri_70km_", "");
        ImageView animation = activity.findViewById(R.id.rainAnimation_image);
        ImageView baseMap = activity.findViewById(R.id.sgmap_image);

        // Runs FRAME_COUNT + 1 presses so the last one wraps. With twelve frames, as the test name
        // has, frame 0 expects 110 minutes back, frame 11 expects 0 and frame 12 expects 110
        // again, in ten-minute steps.
        for (int frame = 0; frame <= AppConstants.FRAME_COUNT; frame++) {
            // Cleared first so isDownloaded proves this press set a new bitmap, not the one left
            // from the previous press.
            animation.setImageDrawable(null);
            press(activity, "animate");
            assertEquals(frameTime(110 - 10 * (frame % AppConstants.FRAME_COUNT)), rainTime(activity));
            assertTrue(isDownloaded(animation.getDrawable()));
        }
        // The zoomed animation swaps to the zoomed-out base map and hides the outline, the PM2.5
        // panel and the history list.
        assertEquals(R.drawable.rainmap_base_zoomout, resourceOf(baseMap.getDrawable()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sgmap_outline_image).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.haze_north_region).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hisotry_list).getVisibility());
    }

    @Test
    public void animateWithoutZoomShows70kmFramesOnTheBaseMap() throws Exception {
        MainActivity activity = launch();
        // Without 240km frames any picture shown must be a 70km one, on the unchanged legacy base
        // map.
        deleteFrames("dpsri_240km_", "");

        press(activity, "animate_no_zoom");

        assertTrue(isDownloaded(((ImageView) activity.findViewById(R.id.rainAnimation_image)).getDrawable()));
        assertEquals(frameTime(110), rainTime(activity));
        assertEquals(R.drawable.rainmap_base_legacy,
                resourceOf(((ImageView) activity.findViewById(R.id.sgmap_image)).getDrawable()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sgmap_outline_image).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.haze_time_textview).getVisibility());
    }

    @Test
    public void overlaysToggleAndOnlyTheirFlagsChangeWhileAnimating() throws Exception {
        MainActivity activity = launch();
        View expressway = activity.findViewById(R.id.expressway_image);
        View town = activity.findViewById(R.id.town_image);
        View mrt = activity.findViewById(R.id.mrt_image);

        press(activity, "expressway");
        press(activity, "town");
        press(activity, "mrt");
        assertEquals(View.VISIBLE, expressway.getVisibility());
        assertEquals(View.VISIBLE, town.getVisibility());
        assertEquals(View.VISIBLE, mrt.getVisibility());
        press(activity, "town");
        assertEquals(View.INVISIBLE, town.getVisibility());

        // While animating, pressing town and mrt flips their flags but leaves the views as they
        // were: town stays hidden and mrt stays shown. Refresh then applies the flags: town on,
        // mrt off, expressway still on.
        press(activity, "animate_no_zoom");
        press(activity, "town");
        press(activity, "mrt");
        assertEquals(View.INVISIBLE, town.getVisibility());
        assertEquals(View.VISIBLE, mrt.getVisibility());

        press(activity, "refresh");
        assertEquals(View.VISIBLE, expressway.getVisibility());
        assertEquals(View.VISIBLE, town.getVisibility());
        assertEquals(View.INVISIBLE, mrt.getVisibility());
    }
}
