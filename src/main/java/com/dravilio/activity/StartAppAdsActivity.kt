/*
 * Runs a timed quiz that fetches one question at a time for a user and level, shows four options,
 * and reports each question back to the server before loading the next. The loop is getQuestions,
 * then a pick or timeout, then responseToQuestions, then getQuestions again, with the fields id,
 * rightAns and ans carrying the current question between these steps. Two countdowns drive it:
 * cTimer gives 20 seconds to answer, and waitTimer adds a 6-second pause with an ad after a wrong
 * pick or a timeout. A YouTube player on the same screen cues a fixed video once it is ready, and
 * onDestroy stops both timers and clears all pending requests.
 */
package com.dravilio.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dravilio.R
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_start_app_ads.*

class StartAppAdsActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener{
    // Answer countdown for one question, built in initilaize and restarted each time a question
    // loads.
    var cTimer: CountDownTimer? = null
    // Pause after a wrong pick or a timeout; its onFinish calls responseToQuestions, so after a
    // miss the next question still goes through the server.
    var waitTimer: CountDownTimer? = null
    /** The screen's requests, disposed when it is destroyed. */
    val disposables = CompositeDisposable()
    // Server id of the current question; responseToQuestions sends it back, and getQuestions also
    // uses it for the every-fourth-question ad check.
    var id=0
    // Replaced by the LEVEL extra in onCreate, so this default lasts only until then.
    var level="level1"
    var userId=""
    var ans=""
    // A pick counts as right only when the option text equals this string exactly, including case
    // and spacing.
    var rightAns=""

    // Lets onActivityResult recognise the return from the YouTube recovery dialog.
    private val RECOVERY_DIALOG_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_app_ads)
        // showHide flips visibility, so the back view ends up the opposite of its state in the
        // layout.
        showHide(back)
        back.setOnClickListener { super.onBackPressed() }
        // Timers must exist before getQuestions runs, because a loaded question restarts cTimer.
        initilaize()
        setListener()
        // Both extras become request parameters for getQuestions and responseToQuestions, so they
        // are read before the first fetch.
        level=intent.getStringExtra("LEVEL")
        userId=intent.getStringExtra("USER_ID")
        header.text=level
        getQuestions()
    }

    private fun setListener() {

        // All four listeners follow one pattern. The options are disabled first so a second tap
        // cannot count. A right pick turns green, is reported at once and stops the countdown. A
        // wrong pick turns red, shows an ad and starts waitTimer, which reports the question
        // later.
        tv_option1.setOnClickListener {
            setOptionsEnabled(false)
            ans=tv_option1.text.toString()
            if(ans==rightAns){
                tv_option1.setBackgroundResource(R.drawable.rect_green)
                // The next question appears only after this report succeeds.
                responseToQuestions()
                if(cTimer!=null)
                    cTimer!!.cancel()
                displayDialog("Right Answer")
            }
            else{
                tv_option1.setBackgroundResource(R.drawable.rect_red)
                loadAd()
                tv_info.text="Wait for next question to appear in"
                // Stopping the answer countdown keeps its onFinish from starting waitTimer and
                // showing an ad a second time.
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }
            // The other options go blank, and the picked one keeps its colour until getQuestions
            // resets all four.
            tv_option2.setBackgroundResource(R.drawable.square_blank)
            tv_option3.setBackgroundResource(R.drawable.square_blank)
            tv_option4.setBackgroundResource(R.drawable.square_blank)
        }
        tv_option2.setOnClickListener {
            setOptionsEnabled(false)
            ans=tv_option2.text.toString()
            if(ans==rightAns){
                tv_option2.setBackgroundResource(R.drawable.rect_green)
                responseToQuestions()
                if(cTimer!=null)
                    cTimer!!.cancel()
                displayDialog("Right Answer")
            }
            else{
                tv_option2.setBackgroundResource(R.drawable.rect_red)
                loadAd()
                tv_info.text="Wait for next question to appear in"
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }
            tv_option1.setBackgroundResource(R.drawable.square_blank)
            tv_option3.setBackgroundResource(R.drawable.square_blank)
            tv_option4.setBackgroundResource(R.drawable.square_blank)
        }
        tv_option3.setOnClickListener {
            setOptionsEnabled(false)
            ans=tv_option3.text.toString()
            if(ans==rightAns){
                tv_option3.setBackgroundResource(R.drawable.rect_green)
                responseToQuestions()
                if(cTimer!=null)
                    cTimer!!.cancel()
                displayDialog("Right Answer")
            }
            else{
                tv_option3.setBackgroundResource(R.drawable.rect_red)
                loadAd()
                tv_info.text="Wait for next question to appear in"
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }
            tv_option1.setBackgroundResource(R.drawable.square_blank)
            tv_option2.setBackgroundResource(R.drawable.square_blank)
            tv_option4.setBackgroundResource(R.drawable.square_blank)
        }
        tv_option4.setOnClickListener {
            setOptionsEnabled(false)
            ans=tv_option4.text.toString()
            if(ans==rightAns){
                tv_option4.setBackgroundResource(R.drawable.rect_green)
                responseToQuestions()
                if(cTimer!=null)
                    cTimer!!.cancel()
                displayDialog("Right Answer")
            }
            else{
                tv_option4.setBackgroundResource(R.drawable.rect_red)
                loadAd()
                tv_info.text="Wait for next question to appear in"
                cancelTimer()
                waitTimer?.start()
                displayDialog("Wrong Answer")
            }
            tv_option2.setBackgroundResource(R.drawable.square_blank)
            tv_option3.setBackgroundResource(R.drawable.square_blank)
            tv_option1.setBackgroundResource(R.drawable.square_blank)
        }
    }

    // The dialog can't be cancelled. Its Ok button only dismisses it, and the timers and requests
    // carry on whether or not it is closed.
    private fun displayDialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(msg)
        builder.setPositiveButton("Ok") { dialog, which ->
        }
        val dialog = builder.create()
        dialog.show()
    }

    // Colours the option red or green only; it neither disables the options nor reports the
    // answer.
    private fun setClick(tvOption: TextView?) {
        tvOption?.setOnClickListener {
            ans=tvOption.text.toString()
            if(ans==rightAns){
                tvOption.setBackgroundResource(R.drawable.rect_green)
            }
            else
                tvOption.setBackgroundResource(R.drawable.rect_red)
        }
    }

    private fun initilaize() {

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true)

        cTimer = object : CountDownTimer(20000, 1000) { // 20 sec count down
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds by integer division; for example, 19999 ms left shows "19".
                tv_timer.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                tv_timer.text = "0"
                // A timeout is handled like a wrong answer: the options close, an ad shows and the
                // pause begins.
                setOptionsEnabled(false)
                loadAd()
                tv_info.text="Wait for next question to appear in"
                waitTimer?.start()
            }
        }
        waitTimer = object : CountDownTimer(6000, 1000) { // 6 sec count down
            override fun onTick(millisUntilFinished: Long) {
                tv_timer.text=(millisUntilFinished / 1000).toString()
            }
            override fun onFinish() {
                tv_timer.text="0"
                // Reporting the question at the end of the pause is what moves the quiz on after a
                // miss.
                responseToQuestions()
            }
        }

        // The activity itself is the listener, so the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        youtube_view.initialize(AppConstant.DEVELOPER_KEY, this)
    }

    // One pick per question: the options close on a pick or at the timeout, and open again for the next
    // question or after an error sending the answer
    private fun setOptionsEnabled(enabled: Boolean) {
        listOf(tv_option1, tv_option2, tv_option3, tv_option4).forEach { it.isEnabled = enabled }
    }

    fun cancelTimer() {
        if(cTimer!=null)
            cTimer!!.cancel()
    }
    fun cancelWaitTimer() {
        if(waitTimer!=null)
            waitTimer!!.cancel()
    }

    override fun onDestroy() {
        // Timers and subscriptions are stopped before super, so no tick or late response updates
        // the views of a destroyed screen.
        cancelTimer()
        cancelWaitTimer()
        disposables.clear()
        super.onDestroy()
    }

    private fun getQuestions() {
        // When offline, only a toast shows; nothing retries, and the screen stays without a
        // question.
        if (!ConnectionDetector.isConnected(this))
            Toast.makeText(this, getString(R.string.internet_failure), Toast.LENGTH_SHORT).show()
        else {
            progressbar.visibility = View.VISIBLE
            // The request runs on the IO thread, and its result is handled on the main thread
            // because it updates views.
            disposables.add(
                ApiClient.getClient().create(RequestInterface::class.java)
                    .getQuestion("getquestion",userId,level)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        progressbar.visibility=View.GONE
                        // The code treats status "0" as success; any other value is treated as a
                        // failure with a message.
                        if (response.status=="0"){
                            // A missing or non-numeric id makes parseInt throw inside the success
                            // handler.
                            id=Integer.parseInt(response.question?.id)
                            tv_question.text= "${response.question!!.id } ${response.question!!.qus}"
                            tv_option1.text=response.question!!.option1
                            tv_option2.text=response.question!!.option2
                            tv_option3.text=response.question!!.option3
                            tv_option4.text=response.question!!.option4
                            // Stored as text so it can be compared directly with the text of the
                            // tapped option.
                            rightAns="${response.question!!.answer}"
                            tv_option1.setBackgroundResource(R.drawable.square_blank)
                            tv_option2.setBackgroundResource(R.drawable.square_blank)
                            tv_option3.setBackgroundResource(R.drawable.square_blank)
                            tv_option4.setBackgroundResource(R.drawable.square_blank)
                            ans=""
                            // Reopening the options and restarting cTimer begin the new 20-second
                            // window. Cancelling first makes the count start again from 20 even if
                            // the timer was still running.
                            setOptionsEnabled(true)
                            cTimer?.cancel()
                            cTimer?.start()
                            tv_info.text="Select right answer in 20 seconds."

                            // every fourth question shows an ad
                            if(Integer.parseInt(response.question!!.id)%4==0)
                                // For example, id 8 gives 8 % 4 == 0 and shows an ad, while id 9
                                // does not.
                                loadAd()
                        }else{
                            // A non-success status shows the server's message and closes the
                            // screen.
                            Toast.makeText(this,response.message!!,Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }, { error -> progressbar.visibility = View.GONE
                        // On a request error, only the progress bar is hidden; the options stay as
                        // they were, and no retry happens.
                        println(error)
                        Toast.makeText(this, getString(R.string.request_failure), Toast.LENGTH_SHORT).show()
                    })
            )
        }
    }

    // Marks the current id as answered for this user and level; on success it chains straight into
    // getQuestions.
    private fun responseToQuestions() {
        if (!ConnectionDetector.isConnected(this))
            Toast.makeText(this, getString(R.string.internet_failure), Toast.LENGTH_SHORT).show()
        else {
            progressbar.visibility = View.VISIBLE
            disposables.add(
                ApiClient.getClient().create(RequestInterface::class.java)
                    .responseOfQuestion("responsetoquestion",userId,level,id.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        progressbar.visibility=View.GONE
                        if (response.status=="0"){
                            getQuestions()
                        }else{
                            // Here the options stay disabled and no next question is fetched, so
                            // the quiz stops on this question.
                            Toast.makeText(this,response.message!!,Toast.LENGTH_SHORT).show()
                        }
                    }, { error -> progressbar.visibility = View.GONE
                        println(error)
                        // Reopening the options after a failed send lets the user pick again,
                        // which sends the report again.
                        setOptionsEnabled(true)
                        Toast.makeText(this, getString(R.string.request_failure), Toast.LENGTH_SHORT).show()
                    })
            )
        }
    }

    fun loadAd(){
        // Shows the StartApp ad at once over this activity.
        StartAppAd.showAd(this)
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, errorReason: YouTubeInitializationResult) {

        if (errorReason.isUserRecoverableError) {
            // The player's recovery dialog returns through onActivityResult with
            // RECOVERY_DIALOG_REQUEST.
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            val error = String.format(getString(R.string.error_player), errorReason.toString())
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {

        // A restored player keeps its own state, so the video is cued only on a fresh start;
        // cueing loads it without playing.
        if (!wasRestored) {
            player.cueVideo(AppConstant.YOUTUBE_VIDEO_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Initialization is retried whatever resultCode the recovery dialog returned.
            getYouTubePlayerProvider().initialize(AppConstant.DEVELOPER_KEY, this)
        }
    }

    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    fun showHide(view: View) {
        // GONE counts as not visible, so a GONE view becomes VISIBLE.
        view.visibility = if (view.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }
}
