/*
 * Gives dialog fragments shared plumbing: a request interface built when the instance is created,
 * a CompositeDisposable cleared in onDestroy, a show that replaces any fragment already under the
 * same tag, a single progress dialog slot, and preference lookup. Subclasses add their requests to
 * disposables and bracket them with showProgress and hideProgress.
 */
package com.dravilio.dialog

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

import com.dravilio.activity.BaseActivity
import com.dravilio.util.AppConstant
import com.dravilio.util.CommonUtil
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface
import io.reactivex.disposables.CompositeDisposable

/**
 * Base View for all Dialog Boxes
 */
abstract class BaseDialogView: DialogFragment() {


    val requestInterface: RequestInterface = ApiClient.getClient().create(RequestInterface::class.java)

    private var parentActivity: BaseActivity? = null

    /** The dialog's requests, disposed when it is destroyed. */
    val disposables = CompositeDisposable()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context is BaseActivity) {
            parentActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Clearing disposes pending requests so their callbacks do not run against a destroyed
        // dialog.
        disposables.clear()
        super.onDestroy()
    }


    /**
     * Method added to avoid showing of duplicate fragments dialog
     * @param fragmentManager
     * @param tag - tag under which the dialog is shown
     */
    override fun show(fragmentManager: FragmentManager, tag: String) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            // Removal and the new add share one transaction, so for tag "x" an existing "x"
            // fragment is gone before the new one is added, leaving one copy.
            fragmentTransaction.remove(prev)
        }
        fragmentTransaction.addToBackStack(null)
        show(fragmentTransaction, tag)
    }


    private  var progressDialog: ProgressDialog? = null

    fun hideProgress() {
        if(progressDialog != null) {
            if(progressDialog!!.isShowing) {
                progressDialog?.cancel()
            }
        }
    }

    fun showProgress() {
        // Hiding first keeps a second call from leaving an earlier progress dialog showing with no
        // reference to it.
        hideProgress()
        progressDialog = CommonUtil.showLoadingDialog(context)
    }

    fun dismissDialog(tag :String) {
        this.dismiss()
    }

    fun getFromPrefs(key: String): String {
        val prefs = activity!!.getSharedPreferences(
                AppConstant.PREF_NAME, Context.MODE_PRIVATE
        )
        return prefs.getString(key, AppConstant.DEFAULT_VALUE)
    }
}
