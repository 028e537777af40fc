/*
 * Drives the three quiz screens under Robolectric against scripted panel replies, then checks what
 * they send, show and log. Each test queues JSON replies for getquestion and responsetoquestion
 * with answer and launches a screen with LEVEL and USER_ID extras. It then taps options, or moves
 * the main looper's clock forward with waitFor so the countdowns run without real waiting. Ads are
 * counted from log lines under the StartAppAd and FBAudienceNetwork tags, so the ad assertions
 * depend on those tags. Every question is the same except its id, so questions are told apart by
 * the number that starts tv_question.
 */
package com.dravilio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dravilio.activity.FacebookAdsActivity
import com.dravilio.activity.StartAppAdsActivity
import com.dravilio.activity.ViewAdsActivity
import com.dravilio.util.AppConstant
import com.google.android.youtube.player.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The quiz screens: StartAppAdsActivity (levels 1 and 3), FacebookAdsActivity (level 2), ViewAdsActivity. */
class QuizTest : AppTest() {

    /**
     * The level comes back as the screen's header and in each request, and USER_ID 7 comes back as
     * member_id.
     */
    private fun <T : Activity> quiz(type: Class<T>, level: String): T =
        launch(type, Intent(context, type).putExtra("LEVEL", level).putExtra("USER_ID", "7"))

    /**
     * The right answer is "7", the third option, so a tap on tv_option3 is right and any other tap
     * is wrong.
     */
    private fun question(id: Int) = """{"status":"0","message":"Question","Question":{"id":"$id",""" +
        """"Qus":"How many days are in a week?","Option1":"5","Option2":"6","Option3":"7","Option4":"8","Answer":"7"}}"""

    /**
     * Gives the resource id the view's background was inflated from, read through the Robolectric
     * shadow; this is how blank, red and green options are told apart.
     */
    private fun Activity.background(id: Int): Int = shadowOf(view<View>(id).background).createdFromResId

    private fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

    /**
     * Counts every log entry under the tag so far, not only ad displays, which is why the Facebook
     * check filters on the message.
     */
    private fun ads(tag: String) = ShadowLog.getLogsForTag(tag).size

    private val options = listOf(R.id.tv_option1, R.id.tv_option2, R.id.tv_option3, R.id.tv_option4)

    /**
     * single() throws unless all four options share one enabled state, so a half-enabled row fails
     * rather than reading as open or closed.
     */
    private fun Activity.optionsOpen() = options.map { view<View>(it).isEnabled }.distinct().single()

    /**
     * Moves the main looper's clock forward and runs everything that became due, so timers posted
     * there tick in no real time.
     */
    private fun waitFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun startAppQuizShowsAQuestionCountsDownAndMovesOnAfterARightAnswer() {
        // Two questions are queued: the second is the one the screen must load after a right
        // answer.
        answer("getquestion", question(3), question(4))
        answer("responsetoquestion", """{"status":"0","message":"Bonus 3 credited"}""")
        val screen = quiz(StartAppAdsActivity::class.java, "level3")

        assertEquals("level3", screen.text(R.id.header))
        assertEquals(mapOf("method" to "getquestion", "member_id" to "7", "level" to "level3", "path" to "/panels/api/getquestion.php"),
            sent("getquestion"))
        assertEquals("3 How many days are in a week?", screen.text(R.id.tv_question))
        assertEquals(listOf("5", "6", "7", "8"), options.map { screen.text(it) })
        assertEquals(List(4) { R.drawable.square_blank }, options.map { screen.background(it) })
        val video = screen.view<YouTubePlayerView>(R.id.youtube_view)
        assertEquals(AppConstant.DEVELOPER_KEY, video.developerKey)
        assertEquals("Video " + AppConstant.YOUTUBE_VIDEO_CODE, video.text.toString())
        // Five seconds after launch the timer must read 14 or 15, and no ad may have been shown
        // yet.
        waitFor(5)
        assertTrue(screen.text(R.id.tv_timer).toInt() in 14..15)
        assertEquals(0, ads("StartAppAd"))

        // A right tap sends the answer at once, shows the dialog, loads question 4 and shows one
        // StartApp ad, all without moving the clock.
        screen.click(R.id.tv_option3)
        assertEquals("3", sent("responsetoquestion")!!["id"])
        assertEquals("level3", sent("responsetoquestion")!!["level"])
        assertEquals("Right Answer", dialogMessage())
        assertEquals("4 How many days are in a week?", screen.text(R.id.tv_question))
        assertEquals(1, ads("StartAppAd"))
    }

    @Test
    fun quizShowsAnAdForAWrongAnswerOrATimeOutWaitsThenMovesOnAndClosesAtTheEnd() {
        answer("getquestion", question(1), question(2), question(3))
        answer("responsetoquestion", """{"status":"0","message":"Bonus 1 credited"}""")
        val screen = quiz(StartAppAdsActivity::class.java, "level1")
        // A wrong pick turns only the tapped option red, shows an ad and closes the options, but
        // holds the answer back until the wait ends.
        screen.click(R.id.tv_option1)
        assertEquals(listOf(R.drawable.rect_red, R.drawable.square_blank, R.drawable.square_blank, R.drawable.square_blank),
            options.map { screen.background(it) })
        assertEquals("Wait for next question to appear in", screen.text(R.id.tv_info))
        assertEquals("Wrong Answer", dialogMessage())
        assertFalse(screen.optionsOpen())
        assertEquals(0, sentCount("responsetoquestion"))
        assertEquals(1, ads("StartAppAd"))
        // Seven seconds on, the held answer for question 1 is sent and question 2 opens with the
        // options enabled.
        waitFor(7)
        assertEquals("1", sent("responsetoquestion")!!["id"])
        assertEquals("2 How many days are in a week?", screen.text(R.id.tv_question))
        assertTrue(screen.optionsOpen())
        // Leaving question 2 unanswered for 21 seconds counts as a time-out: a second ad, the wait
        // message and closed options.
        waitFor(21)
        assertEquals(2, ads("StartAppAd"))
        assertEquals("Wait for next question to appear in", screen.text(R.id.tv_info))
        assertFalse(screen.optionsOpen())
        waitFor(6)
        assertEquals("2", sent("responsetoquestion")!!["id"])
        assertEquals("3 How many days are in a week?", screen.text(R.id.tv_question))
        screen.click(R.id.back)
        assertTrue(screen.isFinishing)

        // Status "1" means no question is left: the message is toasted and the screen closes
        // itself.
        answer("getquestion", """{"status":"1","message":"You have answered every level1 question"}""")
        val ended = quiz(StartAppAdsActivity::class.java, "level1")
        assertEquals("You have answered every level1 question", toast())
        assertTrue(ended.isFinishing)

        // Offline, no request goes out, so getquestion totals 4: three from the first screen and
        // one from the ended one.
        offline()
        quiz(StartAppAdsActivity::class.java, "level1")
        assertEquals(context.getString(R.string.internet_failure), toast())
        assertEquals(4, sentCount("getquestion"))
    }

    @Test
    fun facebookQuizShowsItsAdOnTheFourthQuestionAndReleasesItOnDestroy() {
        answer("getquestion", question(4))
        answer("responsetoquestion", """{"status":"0","message":"Bonus 2 credited"}""")
        // Built through a controller rather than quiz so the activity can be destroyed at the end.
        val controller = Robolectric.buildActivity(FacebookAdsActivity::class.java,
            Intent(context, FacebookAdsActivity::class.java).putExtra("LEVEL", "level2").putExtra("USER_ID", "7")).setup()
        val screen = controller.get()
        assertEquals("level2", screen.text(R.id.header))
        assertEquals("4 How many days are in a week?", screen.text(R.id.tv_question))
        assertEquals("Video " + AppConstant.YOUTUBE_VIDEO_CODE, screen.text(R.id.youtube_view))
        // Exactly one displayed-interstitial line is expected for the queued question, whose id is
        // 4.
        val shown = ShadowLog.getLogsForTag("FBAudienceNetwork").count { it.msg == "Interstitial ad displayed." }
        assertEquals(1, shown)

        screen.click(R.id.tv_option3)
        assertEquals("4", sent("responsetoquestion")!!["id"])
        assertEquals("Right Answer", dialogMessage())

        // After destroy, calling loadAd again must add no FBAudienceNetwork log line, which shows
        // the ad was released.
        controller.destroy()
        val logged = ads("FBAudienceNetwork")
        screen.loadAd()
        assertEquals(logged, ads("FBAudienceNetwork"))
    }

    @Test
    fun facebookAndViewAdsQuizzesTakeOnePickAndMoveOnAfterTheWaitOrATimeOut() {
        // The same script runs on both screens; each pass queues fresh replies and destroys its
        // activity before the next.
        for (type in listOf(FacebookAdsActivity::class.java, ViewAdsActivity::class.java)) {
            answer("getquestion", question(1), question(2), question(3))
            answer("responsetoquestion", """{"status":"0","message":"Bonus 2 credited"}""")
            val controller = Robolectric.buildActivity(type, Intent(context, type).putExtra("LEVEL", "level2").putExtra("USER_ID", "7")).setup()
            val screen = controller.get()
            // Option 2 is wrong, so the options close and the answer waits out the pause.
            screen.click(R.id.tv_option2)
            assertFalse(screen.optionsOpen())
            waitFor(7)
            assertEquals("1", sent("responsetoquestion")!!["id"])
            assertEquals("2 How many days are in a week?", screen.text(R.id.tv_question))
            assertTrue(screen.optionsOpen())
            // After 27 seconds without a pick, question 2 is reported as timed out and question 3
            // opens.
            waitFor(27)
            assertEquals("2", sent("responsetoquestion")!!["id"])
            assertEquals("3 How many days are in a week?", screen.text(R.id.tv_question))
            controller.destroy()
        }
    }

    @Test
    fun viewAdsNextIsHeldWhileAQuestionIsOpenAndAsksForOneAtZero() {
        // The second getquestion reply ends the level, so a third request can only come from Next.
        answer("getquestion", question(1), """{"status":"1","message":"You have answered every level1 question"}""")
        answer("responsetoquestion", """{"status":"0","message":"Bonus 1 credited"}""")
        val screen = quiz(ViewAdsActivity::class.java, "level1")
        val next = screen.view<TextView>(R.id.tv_next)
        assertEquals("1 How many days are in a week?", screen.text(R.id.tv_question))
        assertFalse(next.isEnabled)

        // A right answer turns the option green, sends it, enables Next and already asks for
        // another question.
        screen.click(R.id.tv_option3)
        assertEquals(R.drawable.rect_green, screen.background(R.id.tv_option3))
        assertEquals("1", sent("responsetoquestion")!!["id"])
        assertTrue(next.isEnabled)
        assertEquals(2, sentCount("getquestion"))

        // While tv_timer shows anything but 0, Next sends nothing; the text is set to 0 directly
        // instead of waiting out the countdown.
        next.performClick()
        assertEquals(2, sentCount("getquestion"))
        screen.view<TextView>(R.id.tv_timer).text = "0"
        next.performClick()
        assertEquals(3, sentCount("getquestion"))
    }
}
