/*
 * Turns each image load result into a MainActivity log line, "loadImage::Loaded <url>" or
 * "loadImage::Fail to load <url>"; the cast throws ClassCastException unless the adapter's context
 * is a MainActivity.
 */
package com.weldevia.sgrainnowcast;

import com.imaging.remote.RemoteImageLoader;

/**
 * Told by RemoteImageLoader how each camera picture of the adapter's grid loaded; writes it to the app's log.
 */
final class ImageLoadCallback implements RemoteImageLoader.Callback {

    private TrafficCameraAdapter adapter;

    ImageLoadCallback(TrafficCameraAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onResult(String url, boolean loaded) {
        ((MainActivity) this.adapter.getContext()).appendLog("loadImage::" + (loaded ? "Loaded " : "Fail to load ") + url);
    }
}
