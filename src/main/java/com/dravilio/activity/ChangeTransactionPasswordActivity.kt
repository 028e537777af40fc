/*
 * Lets a user change their four-character transaction password. It reuses the login-password
 * layout, with a different header and service name. onCreate wires the button and caps all three
 * fields at four characters. A tap runs changePassword, which checks the fields in a fixed order
 * before sending the request on an IO thread. The result arrives on the main thread: status "0"
 * opens a confirmation dialog that can't be cancelled and whose OK button closes the screen. Any
 * other status shows the server's message, and request errors show a generic failure toast.
 */
package com.dravilio.activity

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.text.InputFilter
import android.view.View
import android.widget.ProgressBar

import com.dravilio.R
import com.dravilio.pojo.BasePojo
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ChangeTransactionPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This uses the same layout and view ids as the login password screen, so the fields and
        // button below are found by identical ids.
        setContentView(R.layout.activity_change_password)
        setHeader("Change Transaction Password")
        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        var btnRegister = findViewById<AppCompatButton>(R.id.btn_register)
        btnRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePassword()
            }

        })

        // Transaction passwords are limited to 4 characters
        val FILTER = arrayOfNulls<InputFilter>(1)
        // LengthFilter drops characters typed or pasted past the fourth. For example, pasting
        // 123456 into an empty field leaves 1234.
        FILTER[0] = InputFilter.LengthFilter(4)
        val editText = findViewById<TextInputEditText>(R.id.tie_old_password)
        // setFilters replaces any filters the layout declared, so the four-character cap is the
        // only filter left on each field.
        editText.setFilters(FILTER)
        val editText1 = findViewById<TextInputEditText>(R.id.tie_new_password)
        editText1.setFilters(FILTER)
        val editText2 = findViewById<TextInputEditText>(R.id.tie_confirm_password)
        editText2.setFilters(FILTER)




    }

    fun changePassword() {
        var isConnected = ConnectionDetector.isConnected(this@ChangeTransactionPasswordActivity)

        // The cap applies before trimming, so spaces use up the four characters. For example,
        // typing "12  " is sent as "12".
        var oldPassword = findViewById<TextInputEditText>(R.id.tie_old_password).text.toString().trim()
        var newPassword = findViewById<TextInputEditText>(R.id.tie_new_password).text.toString().trim()
        var confirmPassword = findViewById<TextInputEditText>(R.id.tie_confirm_password).text.toString().trim()

        // First failure wins, as in the checks below. A mismatch between new and confirm uses its
        // own message constant.
        if (oldPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
        } else if (newPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_NEW_PASSWORD_ERROR)
        } else if (confirmPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_OLD_PASSWORD_ERROR)
        } else if (!newPassword.equals(confirmPassword)) {
            showValidationMessage(AppConstant.NEW_CONFIRTM_PASSWORD_MATCH_ERROR)
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            // This calls the same changePassword endpoint method as the login password screen and
            // differs only in the service-name argument.
            disposables.add(ApiClient.getClient().create(RequestInterface::class.java)
                    .changePassword("changeTransactionpassword", oldPassword, newPassword, getFromPrefs(AppConstant.USER_ID))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<BasePojo> {
                        override fun accept(t: BasePojo?) {
                            hideProgress()
                            // Status "0" is the only value treated as success.
                            if (t!!.status.equals("0")) {
                                // With setCancelable(false), Back and taps outside the dialog do
                                // not dismiss it. The screen closes only through OK, so the user
                                // must acknowledge the change.
                                AlertDialog.Builder(this@ChangeTransactionPasswordActivity)
                                        .setCancelable(false)
                                        .setMessage("Transaction Password has been Changed.")
                                        .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                                finish()
                                            }


                                        })
                                        .create()
                                        .show()

                            } else {
                                // A non-zero status keeps the screen open with the fields filled,
                                // so the user can correct them and retry.
                                showToast(t.message!!)
                            }


                        }

                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            hideProgress()
                            // Network and parsing errors land here. The throwable goes to standard
                            // output and the user sees only the generic failure text.
                            println(t)
                            showToast(getString(R.string.request_failure))
                        }

                    }))


        }
    }
}
