/*
 * Lets the member ask for a payout from the confirmed bonus. onCreate reads that balance from the
 * intent, using 0 when the extra is absent, shows it, and wires the submit button to withdrawal().
 * withdrawal() checks the form in a fixed order and checks the connection last. Only then does it
 * post the request through RequestInterface on the io scheduler and handle the answer on the main
 * thread. A status of "0" closes the screen, and the answer's message is toasted either way.
 */
package com.dravilio.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.dravilio.R
import com.dravilio.pojo.BasePojo
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Asks the panel to pay out part of the confirmed bonus, which MainActivity hands over as
 * "Confirm_Wallet".
 */
class WithdrawalActivity : BaseActivity() {

    /**
     * Upper bound for the amount field, set once in onCreate. For example, with 5 here an amount
     * of 6 is refused and 5 is accepted.
     */
    private var confirmWallet = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        setHeader("Withdrawal")
        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        confirmWallet = intent.getIntExtra("Confirm_Wallet", 0)
        findViewById<TextView>(R.id.tv_confirm_wallet).text = "Confirm Bonus: $confirmWallet"
        var btnSubmit = findViewById<AppCompatButton>(R.id.btn_submit)
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                withdrawal()
            }

        })
    }

    fun withdrawal() {
        var isConnected = ConnectionDetector.isConnected(this@WithdrawalActivity)

        var amount = findViewById<TextInputEditText>(R.id.tie_amount).text.toString().trim()
        var paymentMethod = findViewById<TextInputEditText>(R.id.tie_payment_method).text.toString().trim()
        var txnPassword = findViewById<TextInputEditText>(R.id.tie_txn_password).text.toString().trim()

        // The checks stop at the first failure, so only one message ever shows. With a balance of
        // 5, an amount of 6 reports insufficient funds before an empty payment method is looked
        // at.
        if (amount.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if (amount.toInt() <= 0) {
            showValidationMessage(AppConstant.AMOUNT_SHOULD_GREATER)
        } else if (amount.toInt() > confirmWallet) {
            showValidationMessage(AppConstant.UNSUFFICIENT_AMOUNT_ERROR)
        } else if (paymentMethod.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PAYMENT_ERROR)
        } else if (txnPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_TRANSACTION_PASSWORD_ERROR)
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            // Sends method "withdrawal" with the stored user id, payment method, amount as typed
            // and transaction password. The subscription is kept in disposables.
            disposables.add(ApiClient.getClient().create(RequestInterface::class.java)
                    .withdrawal("withdrawal", getFromPrefs(AppConstant.USER_ID), paymentMethod, amount, txnPassword)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<BasePojo> {
                        override fun accept(t: BasePojo?) {
                            hideProgress()
                            // Only status "0" closes the screen. Any other status leaves it open
                            // for another try, and the panel's message is toasted in both cases.
                            if (t!!.status.equals("0")) {
                                finish()
                            }

                            showToast(t.message)

                        }

                    }, object : Consumer<Throwable> {
                        // Network and parsing failures show the app's own request_failure text
                        // instead of a panel message.
                        override fun accept(t: Throwable?) {
                            hideProgress()
                            println(t)
                            showToast(getString(R.string.request_failure))
                        }

                    }))


        }
    }
}
