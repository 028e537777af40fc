/*
 * A single helper that creates a ProgressDialog already on screen. The returned instance is the
 * only handle the caller has for closing it.
 */
package com.dravilio.util

import android.app.ProgressDialog
import android.content.Context

object CommonUtil {

    /**
     * Shows a spinner that the user cannot dismiss; the caller cancels it when the call ends.
     */
    fun showLoadingDialog(context: Context?): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Loading...")
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }
}
