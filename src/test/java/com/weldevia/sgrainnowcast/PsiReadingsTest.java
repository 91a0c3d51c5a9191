/*
 * Checks how MainActivity turns the served PM2.5 page into the latest-reading panel and the
 * history list. It covers the colour bands and which cells count, and checks that a failed, empty
 * or cancelled download leaves the views unfilled and closes the progress dialog.
 */
package com.weldevia.sgrainnowcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Device;
import standin.StandInServer;

public class PsiReadingsTest extends StandInTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares resolved colour values, so two colour resources with the same value could not be
     * told apart.
     */
    private static void assertColor(MainActivity activity, int colorId, TextView view) {
        assertEquals(activity.getResources().getColor(colorId), view.getCurrentTextColor());
    }

    /** The history list's row on screen at position. */
    private static ViewGroup rowView(MainActivity activity, int position) {
        // ListView children are only the rows on screen, counted from the first visible one, so
        // position matches the adapter position only while the list sits at its top.
        return (ViewGroup) ((ListView) activity.findViewById(R.id.hisotry_list)).getChildAt(position);
    }

    /** The texts of the history list's row on screen at position, joined by spaces. */
    private static String row(MainActivity activity, int position) {
        ViewGroup row = rowView(activity, position);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Cells are joined with single spaces, so the header gives "Time N S E W C".
            texts.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    @Test
    public void launchShowsTheLatestReadingsByBandAndTheHistory() throws Exception {
        MainActivity activity = launch();

        // From the shipped page, whose latest column is 1PM: north 41 is good and west 271
        // hazardous.
        assertEquals("Time:1PM", text(activity, R.id.haze_time_textview));
        assertEquals("PM2.5:41", text(activity, R.id.haze_north_textview));
        assertEquals("PM2.5:271", text(activity, R.id.haze_west_textview));
        assertColor(activity, R.color.psi_text_good_color, activity.hazeNorthText);
        assertColor(activity, R.color.psi_text_moderate_color, activity.hazeSouthText);
        assertColor(activity, R.color.psi_text_unhealthy_color, activity.hazeEastText);
        assertColor(activity, R.color.psi_text_hazardous_color, activity.hazeWestText);
        // One header row plus fourteen readings; the first data row is the page's 12AM column.
        assertEquals(1 + 14, activity.historyAdapter.getCount());
        assertEquals("Time N S E W C", row(activity, 0));
        assertEquals("12AM 12 20 60 150 8", row(activity, 1));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void onlyAmPmTimesAndWholeNumbersCountBandsSplitAt55And150And250AndHistoryStopsAtMinus() throws Exception {
        // Crafted page whose rows differ in length. The time label is the last AM/PM header, 3PM.
        // The expected colours match each row's last whole number: north 251 hazardous, south 150
        // moderate, east 151 and west 250 unhealthy, central 20 good. With the 1AM row (55 good,
        // 150 moderate, 250 unhealthy) this pins the bands: up to 55 good, up to 150 moderate, up
        // to 250 unhealthy, above that hazardous.
        server.readingsPage = ("<table>\n<tr><th>Time</th><th>1AM</th><th>Noon</th><th>2AM</th><th>3PM</th></tr>\n"
                + "<tr><td>North</td><td>55</td><td>3.5</td><td>-1</td><td>251</td></tr>\n"
                + "<tr><td>South</td><td>56</td><td>150</td><td>-</td></tr>\n"
                + "<tr><td>East</td><td>150</td><td>x</td><td>151</td></tr>\n"
                + "<tr><td>West</td><td>151</td><td>250</td></tr>\n"
                + "<tr><td>Central</td><td>250</td><td>20</td></tr>\n</table>\n").getBytes();

        MainActivity activity = launch();

        assertEquals("Time:3PM", text(activity, R.id.haze_time_textview));
        assertEquals("PM2.5:251", text(activity, R.id.haze_north_textview));
        assertColor(activity, R.color.psi_text_hazardous_color, activity.hazeNorthText);
        assertColor(activity, R.color.psi_text_moderate_color, activity.hazeSouthText);
        assertColor(activity, R.color.psi_text_unhealthy_color, activity.hazeEastText);
        assertColor(activity, R.color.psi_text_unhealthy_color, activity.hazeWestText);
        assertColor(activity, R.color.psi_text_good_color, activity.hazeCentralText);
        // Header plus only the 1AM row; the test's name has the history stop at the "-" cell.
        assertEquals(2, activity.historyAdapter.getCount());
        assertEquals("1AM 55 56 150 151 250", row(activity, 1));
        assertColor(activity, R.color.psi_text_color, (TextView) rowView(activity, 0).getChildAt(1));
        ViewGroup first = rowView(activity, 1);
        assertColor(activity, R.color.psi_text_good_color, (TextView) first.getChildAt(1));
        assertColor(activity, R.color.psi_text_moderate_color, (TextView) first.getChildAt(3));
        assertColor(activity, R.color.psi_text_unhealthy_color, (TextView) first.getChildAt(5));
    }

    /**
     * After a failure nothing is filled in, not even the header row, and the dialog must still be
     * dismissed.
     */
    private static void assertViewsLeftAndDialogClosed(MainActivity activity) {
        assertEquals("", text(activity, R.id.haze_north_textview));
        assertEquals(0, activity.historyAdapter.getCount());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void aPageThatFailsToDownloadLeavesTheViewsAndClosesTheDialog() throws Exception {
        // Stopping the server first makes the page request fail to connect.
        server.stop();

        MainActivity activity = launch();

        assertViewsLeftAndDialogClosed(activity);
    }

    @Test
    public void aPageWithoutReadingsLeavesTheViewsAndClosesTheDialog() throws Exception {
        server.readingsPage = "<html><body>Page not found</body></html>\n".getBytes();

        MainActivity activity = launch();

        assertViewsLeftAndDialogClosed(activity);
    }

    @Test
    public void cancellingTheDialogCancelsTheDownload() throws Exception {
        byte[] page = Files.readAllBytes(new java.io.File(StandInServer.DATA, "pm25.html").toPath());
        // Port 0 picks a free port, and backlog 1 lets the app's connection wait unaccepted. The
        // download therefore stays open with no reply while the dialog shows.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConstants.PSI_URL = "http://127.0.0.1:" + held.getLocalPort() + "/pm25";
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(activity.progressDialog.isShowing());

            // A full valid page is sent only after cancelling. If the download were still going it
            // would fill the north text, which the assertions rule out.
            activity.progressDialog.cancel();
            // If the app never connected, accept times out after two seconds and the test goes on.
            held.setSoTimeout(2000);
            try (Socket client = held.accept(); OutputStream out = client.getOutputStream()) {
                out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + page.length + "\r\n\r\n").getBytes());
                out.write(page);
            } catch (SocketTimeoutException notAsked) {
            }
            // Lets any result the download posts reach the main thread before the views are read.
            Device.settle();

            assertEquals("", text(activity, R.id.haze_north_textview));
            assertFalse(activity.progressDialog.isShowing());
        }
    }
}
