/*
 * Runs a timed multiple-choice quiz beside an embedded YouTube player and an Audience Network
 * interstitial ad. The level and user id come from the starting intent; getQuestions fetches one
 * question and starts a 20-second countdown, and responseToQuestions posts the answered question
 * id and, on success, calls getQuestions again. A right pick posts at once; a wrong pick or a
 * timeout first shows an ad if one is ready, then runs a 6-second wait timer whose finish does the
 * posting. The fields rightAns, ans and id hold the current question's state between these calls,
 * and onDestroy stops both timers, clears pending requests and destroys the ad.
 */
package com.dravilio.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.dravilio.R
import com.dravilio.pojo.QuestionPojo
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Extends YouTubeBaseActivity because the layout hosts a YouTubePlayerView, and receives that
 * player's init callbacks itself.
 */
class FacebookAdsActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Null until initilaize runs; reloaded after each dismissal and destroyed in onDestroy.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Passed to the YouTube recovery dialog and matched again in onActivityResult to retry the
     * player setup.
     */
    private val RECOVERY_DIALOG_REQUEST = 1
    /**
     * Text of the option picked last; reset to "" whenever a new question arrives.
     */
    var ans = ""
    /**
     * Answer text from the server, compared by exact string equality with the tapped option's
     * text.
     */
    var rightAns = ""
    /**
     * Replaced by the intent's LEVEL extra in onCreate, shown as the header and sent with both
     * requests.
     */
    var level = "level1"
    /**
     * 20-second answer countdown, created in initilaize and started by each successful
     * getQuestions.
     */
    var cTimer: CountDownTimer? = null
    /**
     * 6-second pause after a wrong pick or a timeout; its finish posts the answer.
     */
    var waitTimer: CountDownTimer? = null
    /** The screen's requests, disposed when it is destroyed. */
    val disposables = CompositeDisposable()
    /**
     * Sent with both requests; filled from the USER_ID extra.
     */
    var userId = ""
    /**
     * Id of the question on screen, parsed in getQuestions and posted back by responseToQuestions.
     */
    var id = 0
    /**
     * In the ads process the method returns right after the layout is set, so no listeners, timers
     * or requests are set up there. The intent extras must be read before getQuestions, which
     * sends them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_ads)

        // Initialize the Audience Network SDK
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return
        }
        AudienceNetworkAds.initialize(this)

        var ivBack = findViewById<ImageView>(R.id.back)
        // Flips whatever visibility the layout gave the back button: a visible button becomes
        // invisible, and an invisible or gone one becomes visible.
        showHide(ivBack)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Calls the superclass's onBackPressed directly.
                super@FacebookAdsActivity.onBackPressed()
            }

        })
        initilaize()
        setListener()
        level = intent.getStringExtra("LEVEL")
        userId = intent.getStringExtra("USER_ID")
        var tvHeader = findViewById<TextView>(R.id.header)
        tvHeader.text = level
        getQuestions()
    }

    /**
     * The four handlers differ only in which option they use. Each first disables every option, so
     * only one pick counts per question.
     */
    private fun setListener() {
        findViewById<TextView>(R.id.tv_option1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setOptionsEnabled(false)
                ans = findViewById<TextView>(R.id.tv_option1).text.toString()
                // Example: with rightAns "4" and this option reading "4", it turns green, the
                // answer is posted at once and the countdown is cancelled. Any other text, even
                // with a trailing space, counts as wrong.
                if (ans == rightAns) {
                    findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.rect_green)
                    responseToQuestions()
                    cTimer?.cancel()
                    displayDialog("Right Answer")
                } else {
                    findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.rect_red)
                    // Wrong path: an ad is shown only if one is already loaded, then the answer
                    // countdown is stopped and the wait timer posts the answer when it ends.
                    loadAd()
                    findViewById<TextView>(R.id.tv_info).text = "Wait for next question to appear in"
                    cancelTimer()
                    waitTimer?.start()
                    displayDialog("Wrong Answer")
                }
                // Clears the other three backgrounds so only the picked option is coloured.
                findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.square_blank)
                findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.square_blank)
                findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.square_blank)
            }
        })
        findViewById<TextView>(R.id.tv_option2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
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
        })
        findViewById<TextView>(R.id.tv_option3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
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
        })
        findViewById<TextView>(R.id.tv_option4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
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
        })
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, and Ok only closes it. Timers and
     * requests keep running under it.
     */
    private fun displayDialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(msg)
        builder.setPositiveButton("Ok") { _, _ -> }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Marks a tapped option green or red, without disabling the others, stopping timers or posting
     * the answer.
     */
    private fun setClick(tvOption: TextView?) {
        if (tvOption != null) {
            tvOption.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ans = tvOption.text.toString()
                    if (ans == rightAns) {
                        tvOption.setBackgroundResource(R.drawable.rect_green)
                    } else {
                        tvOption.setBackgroundResource(R.drawable.rect_red)
                    }
                }
            })
        }
    }

    /**
     * Sets up the ad, its listener and both timers, but starts no timer; getQuestions starts the
     * countdown.
     */
    private fun initilaize() {
        // Instantiate the interstitial ad
        interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID")

        // Set the Listener
        interstitialAd?.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
                Log.e("FBAudienceNetwork", "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e("FBAudienceNetwork", "Interstitial ad dismissed.")
                // Loads a fresh ad after each dismissal so a later loadAd call can show one.
                interstitialAd?.loadAd()
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e("FBAudienceNetwork", "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("FBAudienceNetwork", "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d("FBAudienceNetwork", "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d("FBAudienceNetwork", "Interstitial ad impression logged!")
            }
        })

        // Loads the first ad at once so one may be ready by the first wrong answer.
        interstitialAd?.loadAd()
        cTimer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, rounded down: 19500 ms remaining shows "19".
                findViewById<TextView>(R.id.tv_timer).text = (millisUntilFinished / 1000).toString()

            }

            // A timeout follows the wrong-answer path without colouring an option or showing a
            // dialog.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_timer).text = "0"
                setOptionsEnabled(false)
                loadAd()
                findViewById<TextView>(R.id.tv_info).text = "Wait for next question to appear in"
                waitTimer?.start()
            }
        }

        waitTimer = object : CountDownTimer(6000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_timer).text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_timer).text = "0"
                // Posting here means a wrong or timed-out question leads to the next one only
                // after the 6-second pause.
                responseToQuestions()
            }
        }
        // The outcome arrives in onInitializationSuccess or onInitializationFailure below.
        findViewById<YouTubePlayerView>(R.id.youtube_view).initialize(AppConstant.DEVELOPER_KEY, this)
    }

    // One pick per question: the options close on a pick or at the timeout, and open again for the next
    // question or after an error sending the answer
    private fun setOptionsEnabled(enabled: Boolean) {
        for (option in listOf(R.id.tv_option1, R.id.tv_option2, R.id.tv_option3, R.id.tv_option4)) {
            findViewById<TextView>(option).isEnabled = enabled
        }
    }

    /**
     * Both cancel methods do nothing while the timer is null.
     */
    fun cancelTimer() {
        cTimer?.cancel()
    }

    fun cancelWaitTimer() {
        waitTimer?.cancel()
    }

    /**
     * The timers are stopped first so no tick writes to views after teardown. Clearing the
     * disposables drops any response still on its way.
     */
    override fun onDestroy() {
        cancelTimer()
        cancelWaitTimer()
        disposables.clear()
        interstitialAd?.destroy()
        super.onDestroy()
    }

    /**
     * When offline it only shows a toast: no request, no timer, and the options keep their state.
     * The request runs on the io scheduler and its results come back on the main thread, because
     * both handlers touch views.
     */
    private fun getQuestions() {
        if (!ConnectionDetector.isConnected(this)) {
            Toast.makeText(this, getString(R.string.internet_failure), Toast.LENGTH_SHORT).show()
        } else {
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
            disposables.add(
                    ApiClient.getClient().create(RequestInterface::class.java)
                            .getQuestion("getquestion", userId, level)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer { pojo: QuestionPojo ->
                                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                                // Status "0" marks success in both responses.
                                if (pojo.status == "0") {
                                    id = Integer.parseInt(pojo.question?.id)
                                    // The question text is shown after its id.
                                    findViewById<TextView>(R.id.tv_question).text = "${pojo.question!!.id} ${pojo.question!!.qus}"
                                    findViewById<TextView>(R.id.tv_option1).text = pojo.question!!.option1
                                    findViewById<TextView>(R.id.tv_option2).text = pojo.question!!.option2
                                    findViewById<TextView>(R.id.tv_option3).text = pojo.question!!.option3
                                    findViewById<TextView>(R.id.tv_option4).text = pojo.question!!.option4
                                    rightAns = pojo.question!!.answer.toString()
                                    findViewById<TextView>(R.id.tv_option1).setBackgroundResource(R.drawable.square_blank)
                                    findViewById<TextView>(R.id.tv_option2).setBackgroundResource(R.drawable.square_blank)
                                    findViewById<TextView>(R.id.tv_option3).setBackgroundResource(R.drawable.square_blank)
                                    findViewById<TextView>(R.id.tv_option4).setBackgroundResource(R.drawable.square_blank)
                                    // Each new question resets the pick and opens the options.
                                    // Cancelling before starting restarts the countdown from 20
                                    // even if it was still running.
                                    ans = ""
                                    setOptionsEnabled(true)
                                    cTimer?.cancel()
                                    cTimer?.start()
                                    findViewById<TextView>(R.id.tv_info).text = "Select right answer in 20 seconds."
                                    // Questions whose id is divisible by 4, such as 4, 8 and 12,
                                    // also try to show an ad; id 6 does not.
                                    if (Integer.parseInt(pojo.question!!.id) % 4 == 0) {
                                        loadAd()
                                    }
                                } else {
                                    // Any other status shows the server's message and closes the
                                    // screen.
                                    Toast.makeText(this, pojo.message!!, Toast.LENGTH_SHORT).show()
                                    finish()
                                }
                            }, Consumer { e: Throwable? ->
                                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                                // On a failed request the spinner hides and a toast shows; no
                                // timer starts and there is no retry.
                                println(e)
                                Toast.makeText(this, getString(R.string.request_failure), Toast.LENGTH_SHORT).show()
                            }))
        }
    }

    /**
     * Posts the user, level and question id, not the picked text. Offline it only shows a toast,
     * so the options stay disabled and no timer runs.
     */
    private fun responseToQuestions() {
        if (!ConnectionDetector.isConnected(this)) {
            Toast.makeText(this, getString(R.string.internet_failure), Toast.LENGTH_SHORT).show()
        } else {
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
            disposables.add(
                    ApiClient.getClient().create(RequestInterface::class.java)
                            .responseOfQuestion("responsetoquestion", userId, level, id.toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer { pojo: QuestionPojo ->
                                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                                if (pojo.status == "0") {
                                    getQuestions()
                                } else {
                                    // A non-"0" status shows the message but fetches nothing, so
                                    // the current question stays up with its options disabled.
                                    Toast.makeText(this, pojo.message!!, Toast.LENGTH_SHORT).show()
                                }
                            }, Consumer { e: Throwable? ->
                                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                                println(e)
                                // After a failure the options open again so the player can pick
                                // again, but the countdown is not restarted.
                                setOptionsEnabled(true)
                                Toast.makeText(this, getString(R.string.request_failure), Toast.LENGTH_SHORT).show()
                            }))
        }
    }

    /**
     * Shows the interstitial only when it is loaded and not invalidated; otherwise it does nothing
     * and waits for no load.
     */
    fun loadAd() {
        if (interstitialAd != null) {
            if (interstitialAd?.isAdLoaded!! && !interstitialAd?.isAdInvalidated!!) {
                interstitialAd?.show()
            }
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider,
                                         errorReason: YouTubeInitializationResult) {
        // Recoverable errors get the YouTube error dialog, whose result comes back through
        // onActivityResult; other errors only get a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            val errorMessage = String.format(getString(R.string.error_player), errorReason.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // Cues the video only on a fresh setup, so a restored player keeps its current video and
        // position; cueing loads it without starting playback.
        if (!wasRestored) {
            // Add a video ID that you want to play.
            player.cueVideo(AppConstant.YOUTUBE_VIDEO_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result from the recovery dialog, whatever the resultCode, retries the player setup.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getYouTubePlayerProvider().initialize(AppConstant.DEVELOPER_KEY, this)
        }
    }

    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        // YouTubePlayerView is itself a YouTubePlayer.Provider, so the view serves as the
        // provider.
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    fun showHide(view: View) {
        view.visibility = if (view.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE

    }
}
