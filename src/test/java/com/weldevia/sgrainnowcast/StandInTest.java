/*
 * Gives every test a fresh temporary frames folder and its own server, which the app is pointed at
 * and which is stopped after the test. launch() and press() wait in Device.settle, so downloads
 * and their posted results are done before any assertion.
 */
package com.weldevia.sgrainnowcast;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.StandInServer;

/** Serves the shipped data and the radar frames of the last two hours from the stand-in, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    File frames;
    StandInServer server;

    @Before
    public void serve() throws Exception {
        frames = Files.createTempDirectory("frames").toFile();
        StandInServer.makeFrames(frames);
        server = StandInServer.withShippedData(frames);
        server.pointAppHere();
    }

    @After
    public void stopServing() {
        server.stop();
    }

    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        return activity;
    }

    static void press(MainActivity activity, String name) throws InterruptedException {
        Device.press(activity, name);
        Device.settle();
    }

    /** The time of the newest frame made, minutesBack earlier, as the app shows it. */
    String frameTime(int minutesBack) throws Exception {
        // Names compare as strings, so the last one has the latest time only among names sharing a
        // prefix. The regex keeps the twelve digits before 0000dBR; these are parsed as
        // yyyyMMddHHmm and moved back minutesBack minutes.
        String[] names = frames.list();
        Arrays.sort(names);
        String newest = names[names.length - 1].replaceAll(".*_(\\d{12})0000dBR.*", "$1");
        Calendar time = Calendar.getInstance();
        time.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(newest));
        time.add(Calendar.MINUTE, -minutesBack);
        return new SimpleDateFormat("yyyy-MM-dd HHmm").format(time.getTime());
    }

    /** Deletes the frames whose names start with prefix and hold time, if given. */
    void deleteFrames(String prefix, String time) {
        for (File frame : frames.listFiles()) {
            // Stripping non-digits makes a frameTime label match the yyyyMMddHHmm digits in a
            // name. An empty time strips to "", which every name contains, so then only the prefix
            // filters.
            if (frame.getName().startsWith(prefix) && frame.getName().contains(time.replaceAll("\\D", ""))) {
                frame.delete();
            }
        }
    }

    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static boolean isDownloaded(Drawable drawable) {
        // Resource-made drawables carry a positive id, so an id of zero or below marks a bitmap
        // set from loaded data.
        return drawable instanceof BitmapDrawable && resourceOf(drawable) <= 0;
    }
}
