package com.weldevia.sgrainnowcast;

import android.content.DialogInterface;

/**
 * Links the PSI progress dialog to its task, so dismissing the dialog stops the download.
 */
final class PsiCancelListener implements DialogInterface.OnCancelListener {
    
    /**
     * Task to cancel if this listener gets activated
     */
    private PsiDataTask task;
    
    /**
     * Constructor assigning for parameter passed to local task variable
     * 
     * @param task task to cancel if this get clicked
     */
    PsiCancelListener(PsiDataTask task) {
        this.task = task;
    }
    
    /*
     * Cancel the task when the dialog is cancelled
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the worker thread, and onPostExecute is then not called.
        this.task.cancel(true);
    }
}
