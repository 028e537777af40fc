package com.dravilio.dialog

import com.dravilio.R

internal class SendErrorConsumer(private val dialog: TransactionPasswordDialog) :
    io.reactivex.functions.Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        // Hiding progress leaves the dialog usable; the error is printed and the user is told.
        dialog.hideProgress()
        println(throwable)
        dialog.showToast(dialog.getString(R.string.request_failure))
    }
}
