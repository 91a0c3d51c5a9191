/*
 * Swaps in a server with a hand-built camera feed and checks the road camera dialog, the road with
 * no camera, and MainActivity.toLocalHourMinute.
 */
package com.weldevia.sgrainnowcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class TrafficCameraTest extends StandInTest {

    /** A feed of two pages: Sentosa Gateway's 4799 first, 49 unknown cameras, then 4798 and 4799 again. */
    @Before
    public void holdCameras() throws Exception {
        // JUnit runs StandInTest.serve first, so this replaces its server with one made only from
        // the frames, whose cameras are exactly those added below. The readings page is carried
        // over so launch's PM2.5 download still succeeds, and @After stops the replacement through
        // the same field.
        byte[] readings = server.readingsPage;
        server.stop();
        server = new StandInServer(frames);
        server.readingsPage = readings;
        server.pointAppHere();
        byte[] picture = Files.readAllBytes(new File(StandInServer.DATA, "cameras/camera1.jpg").toPath());
        server.addCamera("4799", picture);
        for (int i = 0; i < 49; i++) {
            server.addCamera(String.valueOf(9000 + i), picture);
        }
        server.addCamera("4798", picture);
        server.addCamera("4799", picture);
    }

    private static String localNow() {
        // UTC+8 with no daylight saving, the clock the app's labels are expected to show; it is
        // read before and after the press so a minute rollover between them still passes.
        return LocalTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    @Test
    public void aRoadShowsItsCamerasOnceEachFromBothPagesSortedWithTimeAndPicture() throws Exception {
        MainActivity activity = launch();
        String before = localNow();

        press(activity, "sentosa_gateway");

        String after = localNow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.trafficgridview);
        // Two cells, although 4799 is listed twice, once on each page.
        assertEquals(2, grid.getChildCount());
        String[] areas = { "Towards Telok Blangah", "Towards Sentosa" };
        for (int i = 0; i < 2; i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            String text = ((TextView) cell.findViewById(R.id.item_text)).getText().toString();
            // Each label is the area plus the update time in brackets; either reading of the clock
            // is accepted.
            assertTrue(text, text.equals(areas[i] + " [" + before + "]") || text.equals(areas[i] + " [" + after + "]"));
            assertTrue(isDownloaded(((ImageView) cell.findViewById(R.id.traffic_image)).getDrawable()));
        }
        String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "log.txt").toPath()));
        // These entries come from ImageLoadCallback and show that each picture was fetched from
        // the server's camera path.
        assertTrue(log.contains("loadImage::Loaded " + server.url() + "/camera/4798.jpg"));
        assertTrue(log.contains("loadImage::Loaded " + server.url() + "/camera/4799.jpg"));
    }

    @Test
    public void aRoadWithNoCameraInTheFeedOpensNoDialog() throws Exception {
        MainActivity activity = launch();

        press(activity, "kje");

        // kje has no camera in this feed, so the latest dialog must not be showing and no camera
        // names are kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.cameraNames.size());
    }

    @Test
    public void theUpdateTimeIsShownInSingaporeTimeOrAsDashesWhenUnreadable() {
        // A time ending in Z gains eight hours, so 23:15 becomes 07:15 of the next day. A time
        // with no zone is taken as UTC too, so 00:05 becomes 08:05. Text that does not parse gives
        // "---".
        assertEquals("07:15", MainActivity.toLocalHourMinute("2026-12-15T23:15:00Z"));
        assertEquals("08:05", MainActivity.toLocalHourMinute("2026-12-15T00:05:00"));
        assertEquals("---", MainActivity.toLocalHourMinute("---"));
        assertEquals("---", MainActivity.toLocalHourMinute("2026-12-15T7h"));
    }
}
