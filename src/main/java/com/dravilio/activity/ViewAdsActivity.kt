/*
 * A timed quiz screen that shows a cued YouTube video above one question with four answer options.
 * onCreate reads the level and user id from the launching intent, and getQuestions then fetches a
 * question, fills the options and starts a 20-second answer timer. A right pick posts the answer
 * at once through responseToQuestions. A wrong pick or a timeout instead starts a 6-second wait
 * timer, whose finish posts the answer. A successful post fetches the next question, so the loop
 * goes on until the server returns a non-zero status. The fields ans, rightAns and id carry the
 * current question between the fetch, the click handlers and the post, and every request goes into
 * one CompositeDisposable that is cleared in onDestroy.
 */
package com.dravilio.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.dravilio.R
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface
import com.facebook.ads.InterstitialAd
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Extends YouTubeBaseActivity because YouTubePlayerView must live in that kind of activity, and
 * listens for the player's initialization result.
 */
class ViewAdsActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    /**
     * cueVideo loads the video without playing it; a restored player already holds its video, so
     * it is cued only on a fresh start.
     */
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        if (!wasRestored) {
            player.cueVideo(AppConstant.YOUTUBE_VIDEO_CODE)
        }
    }

    /**
     * The 20-second answer countdown; it is built once in initilaize and is cancelled and
     * restarted for each question.
     */
    var cTimer: CountDownTimer? = null
    /** The screen's requests, disposed when it is destroyed. */
    val disposables = CompositeDisposable()

    /**
     * Replaced in onCreate by the LEVEL extra; it is shown in the header and sent with both
     * requests.
     */
    var level = "level1"
    var userId = ""
    /**
     * The text of the last picked option; it is compared with rightAns by exact string equality
     * and cleared when each question loads.
     */
    var ans = ""
    var rightAns = ""
    /**
     * Server id of the current question; responseToQuestions sends this id, not the picked text.
     */
    var id = 0

    /**
     * Request code for the player's recovery dialog, matched in onActivityResult.
     */
    private val RECOVERY_DIALOG_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_ads)
        val back: ImageView = findViewById(R.id.back)
        // Flips the back icon's visibility from whatever the layout gave it.
        showHide(back)
        back.setOnClickListener {
            onBackPressed()
        }

        // The timers must exist before getQuestions runs, because its success handler restarts
        // cTimer and the click handlers start waitTimer.
        initilaize()
        setListener()

        // The extras are read before getQuestions because both requests send userId and level.
        level = intent.getStringExtra("LEVEL")
        userId = intent.getStringExtra("USER_ID")

        val header: TextView = findViewById(R.id.header)
        header.text = level

        getQuestions()
    }

    private lateinit var mInterstitialAd: InterstitialAd

    private fun setListener() {
        val tvSubmit: TextView = findViewById(R.id.tv_next)
        // Only fetches when tv_timer reads exactly "0", which either timer's onFinish writes.
        tvSubmit.setOnClickListener {
            val tvTimer: TextView = findViewById(R.id.tv_timer)
            if (tvTimer.text.equals("0"))
                getQuestions()
        }

        val tvOption1: TextView = findViewById(R.id.tv_option1)
        tvOption1.setOnClickListener {
            // All four options are disabled first, so a second tap cannot post another answer or
            // restart a timer.
            setOptionsEnabled(false)
            ans = findViewById<TextView>(R.id.tv_option1).text.toString()

            if (ans == rightAns) {
                findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.rect_green)
                responseToQuestions()
                // Cancelling cTimer keeps its onFinish from starting waitTimer and posting the
                // answer a second time.
                cTimer?.cancel()

                displayDialog("Right Answer")
            } else {

                findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.rect_red)

                loadAd()
                findViewById<TextView>(R.id.tv_info).text = "Wait for next question to appear in"
                // The answer countdown is stopped before waitTimer takes over tv_timer, so the two
                // timers never write to it together.
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }

            // Only the picked option keeps a coloured background; the other three are reset to
            // blank.
            findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.square_blank)
        }

        val tvOption2: TextView = findViewById(R.id.tv_option2)
        // Same flow as the first option, for tv_option2.
        tvOption2.setOnClickListener {
            setOptionsEnabled(false)
            ans = findViewById<TextView>(R.id.tv_option2).text.toString()

            if (ans == rightAns) {
                findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.rect_green)
                responseToQuestions()
                cTimer?.cancel()

                displayDialog("Right Answer")
            } else {

                findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.rect_red)

                loadAd()
                findViewById<TextView>(R.id.tv_info).text = "Wait for next question to appear in"
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }

            findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.square_blank)
        }

        val tvOption3: TextView = findViewById(R.id.tv_option3)
        // Same flow as the first option, for tv_option3.
        tvOption3.setOnClickListener {
            setOptionsEnabled(false)
            ans = findViewById<TextView>(R.id.tv_option3).text.toString()

            if (ans == rightAns) {
                findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.rect_green)
                responseToQuestions()
                cTimer?.cancel()

                displayDialog("Right Answer")
            } else {

                findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.rect_red)
                loadAd()
                findViewById<TextView>(R.id.tv_info).text = "Wait for next question to appear in"
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }

            findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.square_blank)
        }

        val tvOption4: TextView = findViewById(R.id.tv_option4)
        // Same flow as the first option, for tv_option4.
        tvOption4.setOnClickListener {
            setOptionsEnabled(false)
            ans = findViewById<TextView>(R.id.tv_option4).text.toString()

            if (ans == rightAns) {
                findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.rect_green)
                responseToQuestions()
                cTimer?.cancel()

                displayDialog("Right Answer")
            } else {

                findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.rect_red)

                loadAd()
                findViewById<TextView>(R.id.tv_info).text = "Wait for next question to appear in"
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }

            findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.square_blank)
            findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.square_blank)
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, and its Ok button only closes it;
     * timers and requests keep running behind it.
     */
    private fun displayDialog(msg: String) {
        val alert = AlertDialog.Builder(this)
        alert.setCancelable(false)
        alert.setMessage(msg)

        alert.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {

            }
        })

        alert.create().show()
    }

    private fun setClick(tvOption: TextView?) {
        tvOption?.setOnClickListener {
            ans = tvOption.text.toString()

            if (ans == rightAns) {
                tvOption.setBackgroundResource(R.drawable.rect_green)
            } else {
                tvOption.setBackgroundResource(R.drawable.rect_red)
            }
        }
    }

    /**
     * The pause after a wrong pick or a timeout; its onFinish posts the answer, and a successful
     * post leads to the next question.
     */
    var waitTimer: CountDownTimer? = null

    private fun initilaize() {
        // 20000 ms with a tick every 1000 ms; the tick text uses integer division, so 14500 ms
        // left shows "14 s".
        cTimer = object : CountDownTimer(20000, 1000) {
            // On timeout the options lock and tv_timer reads "0". The answer is not posted here;
            // waitTimer's finish posts it about six seconds later.
            override fun onFinish() {
                val tvTimer: TextView = findViewById(R.id.tv_timer)
                tvTimer.text = "0"
                setOptionsEnabled(false)
                loadAd()
                findViewById<TextView>(R.id.tv_info).text = "Wait for next question to appear in"
                waitTimer?.start()
            }

            override fun onTick(millisUntilFinished: Long) {
                val tvTimer: TextView = findViewById(R.id.tv_timer)
                tvTimer.text = (millisUntilFinished / 1000).toString() + " s"
            }
        }

        // Six seconds with one-second ticks, shown in the same tv_timer as the answer countdown.
        waitTimer = object : CountDownTimer(6000, 1000) {
            override fun onFinish() {
                val tvTimer: TextView = findViewById(R.id.tv_timer)
                tvTimer.text = "0"
                responseToQuestions()
            }

            override fun onTick(millisUntilFinished: Long) {
                val tvTimer: TextView = findViewById(R.id.tv_timer)
                tvTimer.text = (millisUntilFinished / 1000).toString() + " s"
            }
        }

        val youTubeView = findViewById<YouTubePlayerView>(R.id.youtube_view)
        // Initialization runs asynchronously, and its result arrives in onInitializationSuccess or
        // onInitializationFailure on this activity.
        youTubeView.initialize(AppConstant.DEVELOPER_KEY, this)
    }

    // One pick per question: the options close on a pick or at the timeout, and open again for the next
    // question or after an error sending the answer
    private fun setOptionsEnabled(enabled: Boolean) {
        for (option in listOf(R.id.tv_option1, R.id.tv_option2, R.id.tv_option3, R.id.tv_option4)) {
            findViewById<TextView>(option).isEnabled = enabled
        }
    }

    /**
     * Called before waitTimer starts, so the answer countdown cannot also reach onFinish.
     */
    public fun cancelTimer() {
        if (cTimer != null) {
            cTimer?.cancel()
        }
    }

    public fun cancelWaitTimer() {
        if (waitTimer != null) {
            waitTimer?.cancel()
        }
    }

    /**
     * The timers are cancelled and pending requests disposed, so no callback touches this
     * activity's views after it is destroyed.
     */
    override fun onDestroy() {
        cancelTimer()
        cancelWaitTimer()
        disposables.clear()
        super.onDestroy()
    }

    /**
     * When offline it only shows a toast. Nothing retries, and the previous question and its
     * timers stay as they were.
     */
    private fun getQuestions() {
        if (!ConnectionDetector.isConnected(this)) {
            Toast.makeText(this, getString(R.string.internet_failure), Toast.LENGTH_SHORT).show()
        } else {
            val progressBar: ProgressBar = findViewById(R.id.progressbar)
            progressBar.visibility = View.VISIBLE

            // subscribeOn applies to the request wherever it sits in the chain, so the call runs
            // on the io scheduler while the handlers run on the main thread.
            disposables.add(
                ApiClient.getClient().create(RequestInterface::class.java)
                    .getQuestion("getquestion", userId, level)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ pojo ->
                        progressBar.visibility = View.GONE

                        // Status "0" means a question came back; any other status shows the
                        // server's message and closes the screen.
                        if (pojo.status == "0") {
                            // The id is read by converting it to a string and parsing that back as
                            // an Int.
                            id = pojo.question?.id.toString().toInt()
                            findViewById<TextView>(R.id.tv_question).text =
                                pojo.question!!.id.toString() + " " + pojo.question!!.qus.toString()
                            findViewById<TextView>(R.id.tv_option1).text =
                                pojo.question!!.option1
                            findViewById<TextView>(R.id.tv_option2).text =
                                pojo.question!!.option2
                            findViewById<TextView>(R.id.tv_option3).text =
                                pojo.question!!.option3
                            findViewById<TextView>(R.id.tv_option4).text =
                                pojo.question!!.option4

                            rightAns = pojo.question!!.answer.toString()

                            findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.square_blank)
                            findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.square_blank)
                            findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.square_blank)
                            findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.square_blank)

                            // Resets the state for the new question: the pick is cleared, the
                            // options reopen and cTimer restarts from the full 20 seconds.
                            ans = ""
                            setOptionsEnabled(true)

                            cTimer?.cancel()
                            cTimer?.start()

                            findViewById<TextView>(R.id.tv_info).text =
                                "Select right answer in 20 seconds."

                            // Questions whose id is a multiple of four call loadAd; for example,
                            // ids 4 and 8 do and id 6 does not.
                            if (pojo.question!!.id.toString().toInt() % 4 == 0) {
                                loadAd()
                            }

                            // tv_next stays disabled and grey until responseToQuestions succeeds.
                            val tvSubmit: TextView = findViewById(R.id.tv_next)
                            tvSubmit.isEnabled = false
                            findViewById<TextView>(R.id.tv_next).setBackgroundColor(
                                resources.getColor(
                                    R.color.semi_gray
                                )
                            )

                        } else {
                            Toast.makeText(
                                this@ViewAdsActivity,
                                pojo.message!!,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }, { e ->
                        progressBar.visibility = View.GONE
                        println(e)
                        // On failure no timer is restarted, so the screen waits with the options
                        // in the state the previous question left them.
                        Toast.makeText(this, getString(R.string.request_failure), Toast.LENGTH_SHORT).show()
                    })
            )
        }
    }

    /**
     * Posts the current question id with the user and level; the picked text is not part of the
     * request.
     */
    private fun responseToQuestions() {
        if (!ConnectionDetector.isConnected(this)) {
            Toast.makeText(this, getString(R.string.internet_failure), Toast.LENGTH_SHORT).show()
        } else {
            val progressBar: ProgressBar = findViewById(R.id.progressbar)
            progressBar.visibility = View.VISIBLE

            disposables.add(
                ApiClient.getClient().create(RequestInterface::class.java)
                    .responseOfQuestion("responsetoquestion", userId, level, id.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ pojo ->
                        progressBar.visibility = View.GONE

                        // On success tv_next turns green and enabled, then the next question is
                        // fetched right away, and that fetch disables it again.
                        if (pojo.status == "0") {

                            val tvSubmit: TextView = findViewById(R.id.tv_next)
                            tvSubmit.isEnabled = true
                            findViewById<TextView>(R.id.tv_next).setBackgroundColor(
                                resources.getColor(
                                    R.color.green_light
                                )
                            )

                            getQuestions()
                        } else {
                            Toast.makeText(this, pojo.message!!, Toast.LENGTH_SHORT).show()
                        }
                    }, { e ->
                        progressBar.visibility = View.GONE
                        println(e)
                        // A failed post reopens the options, so a new pick can send the answer
                        // again.
                        setOptionsEnabled(true)
                        Toast.makeText(this, getString(R.string.request_failure), Toast.LENGTH_SHORT).show()
                    })
            )
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        errorReason: YouTubeInitializationResult
    ) {
        // For a recoverable error the library's dialog is shown, and its result comes back to
        // onActivityResult under RECOVERY_DIALOG_REQUEST.
        if (errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST)
                .show()
        } else {
            // For any other error, the reason's text is put into the error_player format string
            // and shown in a long toast.
            val errorMessage = String.format(
                getString(R.string.error_player),
                errorReason.toString()
            )
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The player is initialized again whatever result code the recovery dialog returned.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization once the recovery dialog returns
            getYouTubePlayerProvider().initialize(AppConstant.DEVELOPER_KEY, this)
        }
    }

    /**
     * YouTubePlayerView implements YouTubePlayer.Provider, so the view itself is returned as the
     * provider.
     */
    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    /**
     * VISIBLE becomes INVISIBLE, which keeps the view's layout space, and any other state,
     * including GONE, becomes VISIBLE.
     */
    public fun showHide(view: View) {
        view.visibility = if (view.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    public fun loadAd() {
    }
}
