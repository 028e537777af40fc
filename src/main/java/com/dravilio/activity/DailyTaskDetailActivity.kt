/*
 * Shows the signed-in user's daily task details as a vertical list, fetched once when the screen
 * is created. onCreate sets up the progress bar, then calls initialize, which sets the header and
 * starts the request. Offline users get a validation message and no request is sent. The response
 * is handled on the main thread, and only status "0" builds the adapter and attaches it to the
 * RecyclerView. Any other status leaves the list empty and shows no message.
 */
package com.dravilio.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ProgressBar

import com.dravilio.R
import com.dravilio.adapter.DailyTaskDetailAdapter
import com.dravilio.pojo.DailyTaskPojo
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface
import com.facebook.ads.AdView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DailyTaskDetailActivity : BaseActivity() {

    lateinit var mAdView: AdView
    /**
     * This is assigned only in the success callback, so reading it before a successful response
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var dailyTaskDetailAdapter: DailyTaskDetailAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_task_detail)
        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        initialize()
    }

    private fun initialize() {
        setHeader("Daily Task Detail")
        // Called only from onCreate, so the list is loaded once per activity instance. There is no
        // refresh.
        getDailyTaskDetail()
    }

    private fun getDailyTaskDetail() {
        var isConnected = ConnectionDetector.isConnected(this@DailyTaskDetailActivity)
        var userId = getFromPrefs(AppConstant.USER_ID)
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            // The request sends the "getdailytask" service name with the stored user id. It runs
            // on an IO thread and is delivered on the main thread.
            disposables.add(ApiClient.getClient().create(RequestInterface::class.java)
                    .getDailyTask("getdailytask", userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<DailyTaskPojo> {
                        override fun accept(t: DailyTaskPojo?) {
                            hideProgress()
                            // Status "0" is the only success value. Otherwise the progress bar is
                            // hidden and the list stays empty.
                            if (t!!.status.equals("0")) {
                                // The adapter is built directly from the response's data list.
                                dailyTaskDetailAdapter = DailyTaskDetailAdapter(t.data!!, this@DailyTaskDetailActivity)
                                var layoutManager = LinearLayoutManager(this@DailyTaskDetailActivity, LinearLayoutManager.VERTICAL, false)
                                // The layout manager and animator are set before the adapter, so
                                // the list can lay out its items as soon as it gets data.
                                findViewById<RecyclerView>(R.id.rv_daily_task_detail).layoutManager = layoutManager
                                findViewById<RecyclerView>(R.id.rv_daily_task_detail).itemAnimator = DefaultItemAnimator()
                                findViewById<RecyclerView>(R.id.rv_daily_task_detail).adapter = dailyTaskDetailAdapter


                            }

                        }

                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            // Network and parsing errors end here. The list stays empty and a
                            // generic failure toast is shown.
                            hideProgress()
                            println(t)
                            showToast(getString(R.string.request_failure))
                        }

                    }))


        }
    }
}
