/*
 * A dialog fragment that asks for a transaction password and stays open on a back press or an
 * outside touch. onViewCreated wires the send button to SendClickListener, which calls back into
 * this dialog for progress, toasts and dismissal. show registers the dialog under TAG.
 */
package com.dravilio.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.dravilio.R
import com.dravilio.util.AppConstant

class TransactionPasswordDialog : BaseDialogView() {

    companion object {
        fun newInstance(): TransactionPasswordDialog? = TransactionPasswordDialog()
    }

    /**
     * Passed both to show and, on success, to dismissDialog.
     */
    val TAG = "ViewReceiptDialog"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState:
        Bundle?
    ): View? {

        return inflater.inflate(R.layout.dialogue_transaction_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog.setCanceledOnTouchOutside(false)

        this.view!!.findViewById<TextView>(R.id.tv_send).setOnClickListener(
            SendClickListener(this)
        )
    }

    internal fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
    }

    fun showToast(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * A code that matches none of the three constants shows nothing.
     */
    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            Toast.makeText(
                activity,
                getString(R.string.empty_txn_pass_error_message),
                Toast.LENGTH_LONG
            ).show()
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            Toast.makeText(activity, getString(R.string.invalid_txn_pass_message), Toast.LENGTH_LONG)
                .show()
        } else if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity, getString(R.string.internet_failure), Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The returned Dialog ignores back presses, so the back button does not close it.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                // Do nothing to disable back button.
            }
        }
    }

}
