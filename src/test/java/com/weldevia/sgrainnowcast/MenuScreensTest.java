/*
 * Drives the options menu's share, settings and support items, plus the stop path. open() follows
 * the intent the last press started and brings up the activity it names, so the next screen can be
 * checked as a user would see it.
 */
package com.weldevia.sgrainnowcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class MenuScreensTest extends StandInTest {

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity returns null when nothing was started, so a press that opened no
        // screen fails here with NullPointerException; building from the intent passes its extras
        // on.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWritesAJpegOfTheScreenAndOpensTheChooser() throws Exception {
        MainActivity activity = launch();

        press(activity, "share");

        byte[] jpeg = Files.readAllBytes(new File(AppConstants.SHARED_IMAGE_PATH).toPath());
        // Only the first two bytes, FF D8, are checked; these are the JPEG start-of-image marker.
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + AppConstants.SHARED_IMAGE_PATH), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareShowsErrorWhenTheImageCannotBeWritten() throws Exception {
        MainActivity activity = launch();
        // Replaces the storage folder with a plain file of the same name, so writing the shared
        // image into it must fail. listFiles gives null if launch had not made the folder, which
        // would throw here.
        File folder = new File(AppConstants.STORAGE_DIR);
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        assertTrue(folder.createNewFile());

        press(activity, "share");

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // Removes that plain file so the folder can be made again.
        folder.delete();
    }

    @Test
    public void settingsShowTheFourPreferencesAndTheNextStartUsesThem() throws Exception {
        MainActivity activity = launch();
        press(activity, "settings");
        SettingsActivity settings = open(activity, SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        String[] keys = { SettingsActivity.KEY_TOWN, SettingsActivity.KEY_EXPRESSWAY, SettingsActivity.KEY_MRT, SettingsActivity.KEY_LEGACY_MAP };
        for (String key : keys) {
            CheckBoxPreference preference = (CheckBoxPreference) fragment.findPreference(key);
            // The key is the failure message. Only pref_legacy_map starts checked; each box is
            // then flipped, which turns the three overlays on and the legacy map off.
            assertEquals(key, key.equals(SettingsActivity.KEY_LEGACY_MAP), preference.isChecked());
            preference.setChecked(!preference.isChecked());
        }

        // A second launch reads the flipped preferences at its start, so the overlays show and the
        // non-legacy rainmap_base is the base map.
        MainActivity next = launch();

        assertEquals(View.VISIBLE, next.findViewById(R.id.town_image).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.expressway_image).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.mrt_image).getVisibility());
        assertEquals(R.drawable.rainmap_base, resourceOf(((ImageView) next.findViewById(R.id.sgmap_image)).getDrawable()));
    }

    @Test
    public void supportOpensTheSupportScreen() throws Exception {
        MainActivity activity = launch();

        press(activity, "support");

        SupportActivity support = open(activity, SupportActivity.class);
        // Child 0 of the content view is the root of the inflated layout; isShown also requires
        // every ancestor to be visible.
        TextView text = (TextView) ((ViewGroup) support.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(support.getString(R.string.support_text), text.getText().toString());
        assertTrue(text.isShown());
    }

    @Test
    public void stoppingFinishesTheTask() throws Exception {
        // Built without launch(), so nothing settles; the test expects only that MainActivity is
        // finishing once stopped.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.pause().stop();

        assertTrue(controller.get().isFinishing());
    }
}
