/*
 * Handles the server reply: progress is hidden, a status of "0" closes the dialog, and any other
 * status shows the reply's message.
 */
package com.dravilio.dialog

import com.dravilio.pojo.BasePojo

internal class SendSuccessConsumer(private val dialog: TransactionPasswordDialog) :
    io.reactivex.functions.Consumer<BasePojo> {

    override fun accept(basePojo: BasePojo) {
        dialog.hideProgress()
        if (basePojo.status.equals("0")) {
            dialog.dismissDialog(dialog.TAG)
        } else {
            dialog.showToast(basePojo.message)
        }
    }
}
