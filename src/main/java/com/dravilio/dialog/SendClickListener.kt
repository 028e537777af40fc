/*
 * Checks the transaction password typed into the dialog and, if it passes, sends it to the server.
 * Each click reads the field and shows a toast for an empty, short or offline case. Otherwise it
 * shows progress and subscribes the request, and SendSuccessConsumer or SendErrorConsumer gets the
 * result on the main thread.
 */
package com.dravilio.dialog

import android.support.design.widget.TextInputEditText
import android.view.View

import com.dravilio.R
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class SendClickListener(private val dialog: TransactionPasswordDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        var isInternetPresent = ConnectionDetector.isConnected(dialog.activity!!)
        val etTxnPassword = this.dialog.view!!.findViewById<TextInputEditText>(R.id.et_mobile)
        val txnPassword = etTxnPassword.text.toString().trim()

        // The checks run in order, so empty text gets only the empty message, and "abc" passes
        // that check but stops at the length rule.
        if (txnPassword.isEmpty()) {
            this.dialog.showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
            return
        } else if (txnPassword.length < 4) {
            this.dialog.showValidationMessage(AppConstant.INVALID_EMAIL_ERROR)
            return
        } else if (!isInternetPresent) {
            this.dialog.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // The request runs on an io thread, and the subscription goes into the dialog's
            // disposables.
            this.dialog.showProgress()
            val apiService = ApiClient.getClient().create(RequestInterface::class.java)
            dialog.disposables.add(
                apiService.changeTxnPassword("matchTransactionpassword", txnPassword, dialog.getFromPrefs(
                    AppConstant.USER_ID
                )).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribeOn(
                    Schedulers.io()
                )
                    .subscribe(
                        SendSuccessConsumer(dialog),
                        SendErrorConsumer(dialog)
                    )
            )

        }
    }


}
