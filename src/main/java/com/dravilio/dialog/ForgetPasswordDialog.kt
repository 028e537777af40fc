package com.dravilio.dialog

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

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
 * Dialogue Screen to Show Forget Password
 */
class ForgetPasswordDialog : BaseDialogView() {

    internal val TAG = "ViewReceiptDialog"

    companion object {

        /**
         * created new instance of Dialogue each time
         */
        fun newInstance(): ForgetPasswordDialog? {
            // Always returns a new instance; the nullable return type never carries null here.
            return ForgetPasswordDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialogue_forget_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_send).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Connectivity is read before validation but acted on only after the input passes.
                // The force-unwrapped activity requires the dialog to be attached when clicked.
                val isInternetAvailable = ConnectionDetector.isConnected(activity!!)
                val input = view.findViewById<TextInputEditText>(R.id.et_mobile).text.toString()
                val mobile = input.trim()

                // Checks run in order: empty, then too short, then no connection. Only the first
                // failing check shows a message.
                if( mobile.isEmpty() ) { // if no input
                    showValidationMessage( AppConstant.EMPTY_EMAIL_ERROR )
                } else if( mobile.length < 10 ) { // shorter than 10 characters
                    showValidationMessage( AppConstant.INVALID_EMAIL_ERROR )
                } else if( !isInternetAvailable ) { // if no internet connection
                    showValidationMessage( AppConstant.INTERNET_FAILURE )
                } else { // if everything seems ok , make a service call
                    showProgress() // show loading
                    // send an observable for service call
                    disposables.add( ApiClient.getClient().create(RequestInterface::class.java)
                            .forgotPassword( "forgetPassword", mobile)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer<BasePojo> {
                                hideProgress()
                                // Status "0" closes the dialog. The server message is shown on
                                // every successful response, whatever its status.
                                if(it.status == "0") {
                                    dismissDialog(TAG)
                                }
                                showToast(it.message!!) },
                                    Consumer<Throwable> {
                                        // On error, the progress dialog is hidden and the user is
                                        // told. This dialog stays open so the user can retry.
                                        hideProgress()
                                        println(it)
                                        showToast(getString(R.string.request_failure)) }))
                }
            }
        })
    }

    /**
     * Method added to avoid showing of duplicate fragments dialog
     * @param fragmentManager
     * add in backstack to find existing instance at later stage
     */
    internal fun show(fragmentManager: FragmentManager) {
        // Using the fixed TAG means a repeated show replaces any instance already shown.
        super.show(fragmentManager, TAG)
    }

    fun showToast(message: String?) {
        Toast.makeText(activity,message, Toast.LENGTH_LONG).show()
    }

    /**
     * Codes other than these three show nothing.
     */
    fun showValidationMessage(errorCode: Int) {
        // show error message
        if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            Toast.makeText(activity,getString(R.string.empty_email_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            Toast.makeText(activity,getString(R.string.invalid_mobile_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity,getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        }
    }

}
