/*
 * Inflates R.layout.activity_support as the whole screen; MenuScreensTest expects its root to be a
 * TextView holding support_text.
 */
package com.weldevia.sgrainnowcast;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the support screen.
 */
public class SupportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
    }
}
