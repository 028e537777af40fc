/*
 * Loads the support contact details from the server when the screen opens and writes mobile, email
 * and phone into three text views. The spinner is shown before the request and hidden in both
 * outcomes. Without a connection, a message is shown and no request is made.
 */
package com.dravilio.activity

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import com.dravilio.R
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SupportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        setHeader("Support")
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        getSupportDetail()
    }
    private fun getSupportDetail()
    {
        val internetState = ConnectionDetector.isConnected(this)
        getFromPrefs(AppConstant.USER_ID)
        if (internetState.not()) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        // Runs on the io scheduler and delivers results on the main thread, so the views can be
        // set directly in the callback.
        disposables.add(requestInterface.getSupport("support","support")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    hideProgress()
                    val status = it.status
                    // Only status "0" fills the views; any other status hides the spinner and
                    // leaves the views as they were, without telling the user.
                    if (status == "0") {
                        findViewById<TextView>(R.id.tv_mobile_value).text = it.mobile.toString()
                        findViewById<TextView>(R.id.tv_email_value).text = it.email.toString()
                        findViewById<TextView>(R.id.tv_phone).text = it.phone.toString()
                    }
        },
                        {
                            // On error the spinner is hidden and the user is told.
                            hideProgress()
                            // Prints the error to standard output before showing the generic
                            // failure toast.
                            println(it)
                            showToast(getString(R.string.request_failure))
                        }))
    }
}
