/*
 * Caches a history row's six text views, kept as the row view's tag.
 */
package com.weldevia.sgrainnowcast;

import android.widget.TextView;

final class HistoryViewHolder {
        
	TextView timeView;
	TextView northView;
	TextView southView;
	TextView eastView;
	TextView westView;
	TextView centralView;

 }
