package com.weldevia.sgrainnowcast;

import android.content.DialogInterface;

/**
 * Links the camera progress dialog to its task, so that dismissing the dialog by back press or
 * outside touch stops loading.
 */
final class CameraCancelListener implements DialogInterface.OnCancelListener
{
    
    /**
     * Task to cancel if this listener gets activated
     */
	private CameraListTask task;
	
    /**
     * Constructor assigning for parameter passed into local task variable
     * 
     * @param aTask task to cancel on user action
     */
	CameraCancelListener(CameraListTask aTask) {
		this.task = aTask;
	}

/*
 * Cancel the task when the dialog is cancelled
 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// cancel(true) may interrupt the worker thread. After cancellation AsyncTask runs
		// onCancelled instead of onPostExecute.
		this.task.cancel(true);
	}
}
