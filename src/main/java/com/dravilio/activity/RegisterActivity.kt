/*
 * Handles sign-up: the form fields are validated one by one, connectivity is checked, and then a
 * signup request is sent. When the server returns status "0", the flow moves to OtpActivity and
 * passes it the returned member id. It also offers a phone-number hint picker through a
 * GoogleApiClient built with the credentials API. Focusing the empty mobile field opens the
 * picker, and onActivityResult writes the chosen number back into that field. The connection
 * callbacks are empty, so the client's connection state changes nothing here.
 */
package com.dravilio.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatButton
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import com.dravilio.R
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RegisterActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that onActivityResult matches to tell the hint-picker result apart from other
     * results.
     */
    private var RESOLVE_HINT = 1001
    override fun onConnected(connectionHint: Bundle?) {

    }

    override fun onConnectionSuspended(cause: Int) {
    }

    override fun onConnectionFailed(result: ConnectionResult) {
    }

    /**
     * Assigned in onCreate; reading it before then throws, so the focus listener that uses it is
     * attached only after the assignment.
     */
    private lateinit var apiClient: GoogleApiClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setHeader("Register")
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        apiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
        // Must run after apiClient is built, because the mobile field's focus listener reaches
        // apiClient through requestHint.
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        // Fires on every focus gain; requestHint itself does nothing when the field already holds
        // text.
        findViewById<TextInputEditText>(R.id.tie_mobile).setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                //focus listener
                requestHint()
            }
        }
        findViewById<AppCompatButton>(R.id.btn_register).setOnClickListener { register() }
    }

    fun register()
    {
        // Connectivity is read first but checked only after every field passes, so a field error
        // is reported before a missing connection.
        val internetState = ConnectionDetector.isConnected(this)
        val userName = findViewById<TextInputEditText>(R.id.tie_first_name).text.toString().trim()
        val emailId = findViewById<TextInputEditText>(R.id.tie_email).text.toString().trim()
        val mobileNo = findViewById<TextInputEditText>(R.id.tie_mobile).text.toString().trim()
        val password = findViewById<TextInputEditText>(R.id.tie_password).text.toString().trim()
        val tra_pass = findViewById<TextInputEditText>(R.id.tie_txn_password).text.toString().trim()
        val ref_id = findViewById<TextInputEditText>(R.id.tie_refferal_id).text.toString().trim()
        // Checks run in a fixed order, and the first failure shows its message and returns. For
        // example, a filled name with an empty email shows INVALID_EMAIL_ERROR. The referral id is
        // never checked and may be sent empty.
        if (userName.isEmpty())
        {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
            return
        }
        else if (emailId.isEmpty())
        {
            showValidationMessage(AppConstant.INVALID_EMAIL_ERROR)
            return
        }
        else if (mobileNo.isEmpty()){
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
            return
        }
        else if (mobileNo.length < 10){
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
            return
        }
        else if (password.isEmpty())
        {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
            return
        }
        else if (tra_pass.isEmpty())
        {
            showValidationMessage(AppConstant.EMPTY_TRANSACTION_PASSWORD_ERROR)
            return
        }
        else if (tra_pass.length < 4)
        {
            showValidationMessage(AppConstant.INVALID_TRANSACTION_PASSWORD)
            return
        }
        if (internetState.not()) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        // Both the success and the error callbacks hide this spinner again.
        showProgress()
        // subscribeOn(io) runs the request off the main thread, and observeOn(main) lets the
        // callbacks touch views. The subscription is kept in disposables.
        disposables.add(requestInterface.performServerRegister("signup", userName, emailId, password,mobileNo,tra_pass,ref_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    hideProgress()
                    val status = it.status
                    // Only status "0" continues to OTP entry; any other status shows the server's
                    // message as a toast.
                    if (status == "0") {
                        val intent = Intent(this, OtpActivity::class.java)
                        startActivity(intent.putExtra("UserID", it.user!!.member_id!!).putExtra("FROM","RegisterActivity"))
                    } else {
                        showToast(it.message!!)
                    }
                },
                        {
                            // On a network or parse error the spinner is hidden and the user is
                            // told.
                            hideProgress()
                            println(it)
                            showToast(getString(R.string.request_failure))
                        }))
    }
    private fun confirmOtp() {
        val intent = Intent(this, OtpActivity::class.java)
        intent.putExtra("MobileNo", findViewById<TextInputEditText>(R.id.tie_mobile).text.toString())
        startActivity(intent)
    }

    /**
     * Opens the picker only while the field is empty, so it does not reappear once a number is
     * filled in.
     */
    private fun requestHint() {
        val mobileNo = findViewById<TextInputEditText>(R.id.tie_mobile).text.toString()
        if (TextUtils.isEmpty(mobileNo)) {
            val hintRequest = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
            val intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest)
            // The picker's result comes back through onActivityResult under RESOLVE_HINT.
            startIntentSenderForResult(intent.intentSender, RESOLVE_HINT, null, 0, 0, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other request code leaves the field unchanged.
        if (requestCode == RESOLVE_HINT && resultCode == Activity.RESULT_OK) {
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            var number: String = credential.id
            // drop the country code prefix
            if (number.contains("+91")) {
                // Removes the first three characters. For example, "+919876543210" becomes
                // "9876543210".
                number = number.substring(3)
            }
            findViewById<TextInputEditText>(R.id.tie_mobile).setText(number)
        }
    }
}
