/*
 * Checks the typed email and password, then calls the server's login action with RxJava and acts
 * on the status it returns. On status "0" the returned user fields are written to preferences and
 * MainActivity replaces this screen. On "2" OtpActivity is opened with the member id and a FROM
 * marker, so it requests a code as soon as it opens. Any other status shows the server's message.
 * onCreate wires the click listeners once, and each login subscription is kept in the disposables
 * collection from BaseActivity.
 */
package com.dravilio.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.dravilio.R
import com.dravilio.dialog.ForgetPasswordDialog
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginActivity : BaseActivity() {

    /**
     * Taken when the activity is constructed and passed to the forgot-password dialog's show call.
     */
    private var fragmentManager: FragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setDashboardHeader("Login")
        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)
        // Sets the first-launch flag to true each time this screen is created, before any login
        // attempt.
        saveBooleanIntoPrefs(AppConstant.IS_FIRST_TIME_LAUNCH,true)
        setListener()
    }

    /**
     * Asks the package manager for the named package; a NameNotFoundException is swallowed and
     * becomes false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return false
    }

    private fun setListener() {
        findViewById<Button>(R.id.btn_server_login).setOnClickListener {
            doLogin()
        }

        findViewById<TextView>(R.id.tv_forgot_password).setOnClickListener {
            val forgetPasswordDialog = ForgetPasswordDialog.newInstance()
            // The safe call skips showing when newInstance returns null.
            forgetPasswordDialog?.show(fragmentManager)
        }

        findViewById<TextView>(R.id.tv_register_nav).setOnClickListener {
            startActivity(Intent(this,RegisterActivity::class.java))
        }
    }

    fun getAndroidId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun doLogin() {
        val internetState: Boolean = ConnectionDetector.isConnected(this)
        val email: String = findViewById<EditText>(R.id.et_email).text.toString().trim()
        val password: String = findViewById<EditText>(R.id.et_password).text.toString().trim()
        getAndroidId()
        // The checks run in order, so with both fields blank only the empty-email message appears,
        // and connectivity is tested only once both fields are filled.
        when {
            email.isEmpty() -> showValidationMessage(AppConstant.EMPTY_USER_ID_ERROR)
            password.isEmpty() -> showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
            !internetState -> showValidationMessage(AppConstant.INTERNET_FAILURE)
            else -> {
                showProgress()
                // The request runs on the io scheduler and its result is delivered on the main
                // thread, so the callbacks can hide the progress bar and start activities.
                disposables.add(ApiClient.getClient().create(RequestInterface::class.java)
                        .performServerLogin("login", email, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            hideProgress()
                            // Status is compared as a string, so "0" means success and anything
                            // else falls to the later branches.
                            if (response.status == "0") {
                                // Each stored value is forced non-null, so a success response must
                                // carry a user with every one of these fields.
                                saveIntoPrefs(AppConstant.USER_ID,response.user!!.member_id!!)
                                saveIntoPrefs(AppConstant.NAME,response.user!!.username!!)
                                saveIntoPrefs(AppConstant.EMAIL,response.user!!.email!!)
                                saveIntoPrefs(AppConstant.MOBILE,response.user!!.mobile!!)
                                saveIntoPrefs(AppConstant.PASSWORD,response.user!!.password!!)
                                saveIntoPrefs(AppConstant.TXN_PASSWORD,response.user!!.transactionpassword!!)
                                saveIntoPrefs(AppConstant.REFFERAL_CODE,response.user!!.referralcode!!)
                                startActivity(Intent(this, MainActivity::class.java))
                                // Finishing removes the login screen, so Back from MainActivity
                                // does not return here.
                                finish()
                            } else if (response.status == "2") {
                                // "2" routes the user to OTP verification
                                startActivity(Intent(this, OtpActivity::class.java)
                                        .putExtra("UserID", response.user!!.member_id!!)
                                        .putExtra("FROM", "LoginActivity"))
                            } else {
                                // Any status other than "0" or "2" shows the server's own message,
                                // which must not be null.
                                showToast(response.message!!)
                            }
                        }, { err ->
                            hideProgress()
                            println(err)
                            // Transport or parsing errors show the generic login-failure message
                            // after the error is printed.
                            showValidationMessage(AppConstant.LOGIN_FAILURE)
                        })
                )
            }
        }
    }

}
