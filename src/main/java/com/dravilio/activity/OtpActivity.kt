/*
 * Collects a one-time code for the member id passed in the UserID extra, asking the server to send
 * a code and then checking the typed code against it. initialize reads the extras before any
 * listener exists. It requests a code at once only when FROM is "LoginActivity", and the resend
 * link repeats that request on demand. A matching code (status "0") stores the returned user
 * fields in preferences and opens MainActivity in a fresh task. Every other outcome only shows a
 * message.
 */
package com.dravilio.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.dravilio.R
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OtpActivity : BaseActivity() {

    /**
     * Stays empty until initialize copies the UserID extra; both the request and the submit call
     * send this id.
     */
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        initialize()
        setClickListeners()
    }

    private fun initialize() {
        setHeader("OTP")
        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)
        userId = intent.getStringExtra("UserID")
        // The nullable equals returns false when FROM is missing, so no code is requested
        // automatically in that case.
        if (intent.getStringExtra("FROM").equals("LoginActivity")) {
            getOtp()
        }
    }

    private fun setClickListeners() {
        findViewById<TextView>(R.id.tv_resend_otp).setOnClickListener {
            getOtp()
        }

        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener {
            submitOtp()
        }
    }

    private fun submitOtp() {
        val internetState: Boolean = ConnectionDetector.isConnected(this)
        // The code is trimmed, so input made only of spaces counts as empty.
        val otp: String = findViewById<EditText>(R.id.et_otp).text.toString().trim()
        when {
            // An empty code is rejected before connectivity is checked, so no request is made.
            otp.isEmpty() -> showValidationMessage(AppConstant.EMPTY_OTP_ERROR)
            !internetState -> showValidationMessage(AppConstant.INTERNET_FAILURE)
            else -> {
                showProgress()
                // The action name "matchotp" and the stored userId go with the typed code; results
                // return on the main thread.
                disposables.add(ApiClient.getClient().create(RequestInterface::class.java)
                        .submitOTP("matchotp", userId, otp)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            hideProgress()
                            if (response.status == "0") {
                                // Every field is forced non-null here, as in login, so a success
                                // response must include the complete user.
                                saveIntoPrefs(AppConstant.USER_ID,response.user!!.member_id!!)
                                saveIntoPrefs(AppConstant.NAME,response.user!!.username!!)
                                saveIntoPrefs(AppConstant.EMAIL,response.user!!.email!!)
                                saveIntoPrefs(AppConstant.MOBILE,response.user!!.mobile!!)
                                saveIntoPrefs(AppConstant.PASSWORD,response.user!!.password!!)
                                saveIntoPrefs(AppConstant.TXN_PASSWORD,response.user!!.transactionpassword!!)
                                saveIntoPrefs(AppConstant.REFFERAL_CODE,response.user!!.referralcode!!)
                                // CLEAR_TASK together with NEW_TASK drops this screen and the
                                // login screen from the back stack, so MainActivity becomes the
                                // only screen in the task.
                                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                        Intent.FLAG_ACTIVITY_NEW_TASK))
                                // The success message is still shown after MainActivity has been
                                // started.
                                showToast(response.message!!)
                            } else {
                                showToast(response.message!!)
                            }
                        }, { err ->
                            hideProgress()
                            println(err)
                            showToast(getString(R.string.request_failure))
                        })
                )
            }
        }
    }

    /**
     * Asks the server to send a code for userId; only connectivity is checked, because the id
     * comes from the intent.
     */
    private fun getOtp() {
        val internetState: Boolean = ConnectionDetector.isConnected(this)
        when {
            !internetState -> showValidationMessage(AppConstant.INTERNET_FAILURE)
            else -> {
                showProgress()
                disposables.add(ApiClient.getClient().create(RequestInterface::class.java)
                        .getOTP("getotp", userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            hideProgress()
                            // Both branches show the server's message, so success and failure look
                            // the same to the user.
                            if (response.status.equals("0")) {
                                showToast(response.message!!)
                            } else {
                                showToast(response.message!!)
                            }
                        }, { err ->
                            hideProgress()
                            println(err)
                            // Network or parsing errors show the shared request-failure string.
                            showToast(getString(R.string.request_failure))
                        })
                )
            }
        }
    }

}
