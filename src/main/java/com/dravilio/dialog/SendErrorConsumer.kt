package com.dravilio.dialog

internal class SendErrorConsumer(private val dialog: TransactionPasswordDialog) :
    io.reactivex.functions.Consumer<Throwable> {

    @Override
    override fun accept(throwable: Throwable) {
        // Hiding progress leaves the dialog usable; the error is only printed, never shown.
        dialog.hideProgress()
        println(throwable)
    }
}
