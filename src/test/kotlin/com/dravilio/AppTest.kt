/*
 * Every test class extends this base. A shared server decodes each request's form body, records it
 * with its path, and replies from a per-method queue of JSON strings. Before each test, setUpHost
 * empties those records and the open-screen list, then makes both Rx schedulers run inline. The
 * remaining helpers script answers, inspect what was sent, switch connectivity, seed or read
 * preferences, launch screens, and read toasts and dialogs. holdAnswers is meant for use after
 * setup, because it replaces the main-thread handler that setUpHost installs.
 */
package com.dravilio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import com.dravilio.dialog.BaseDialogView
import com.dravilio.panel.Launcher
import com.dravilio.util.AppConstant
import java.time.Duration

/**
 * The host for every test: a MockWebServer stands in for the panel (ApiEndPoint reads its address
 * from panel.host), answering each form "method" with the JSON a test gave it, and Rx runs its
 * io and main-thread work in place so that each call has finished when the click returns.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Kept in the companion so one server starts once per JVM and sets panel.host before any app
     * code reads it. Access is synchronized because the server dispatches on its own thread.
     */
    companion object {
        private val answers = HashMap<String, MutableList<String>>()
        private val forms = ArrayList<Map<String, String>>()
        private val server = MockWebServer()

        init {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Decodes an x-www-form-urlencoded body, dropping pieces without "=". For
                    // example, method=wallet&member_id=7 gives method to wallet and member_id to
                    // 7.
                    val form = request.body.readUtf8().split("&").filter { it.contains("=") }
                        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                    synchronized(forms) { forms.add(form + ("path" to request.path)) }
                    // A method nobody scripted, or a body with no method field, gets a 404.
                    val queue = synchronized(answers) { answers[form["method"]] } ?: return MockResponse().setResponseCode(404)
                    // An answer is removed only while more remain, which is how the last scripted
                    // answer keeps repeating.
                    return MockResponse().setBody(synchronized(answers) { if (queue.size > 1) queue.removeAt(0) else queue[0] })
                }
            }
            server.start()
            // Read after start(), so the address includes the port the server picked.
            System.setProperty("panel.host", server.url("/").toString())
        }
    }

    val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUpHost() {
        synchronized(answers) { answers.clear() }
        synchronized(forms) { forms.clear() }
        // The list is process-wide, so screens left over from an earlier test would otherwise be
        // finished by a logout here.
        AppConstant.ACTIVITIES.clear()
        Launcher.App.startLikeADevice()
        // reset() first drops any error or scheduler handler that an earlier test's holdAnswers
        // left behind. Trampoline then runs io work and main-thread delivery on the calling
        // thread.
        RxJavaPlugins.reset()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * A new test instance runs each test, so the list starts empty. It fills only after
     * holdAnswers installs the error handler.
     */
    val rxErrors = ArrayList<Throwable>()

    /** Holds each answer on its way to the main thread until the scheduler returned runs it; Rx's uncaught errors go to [rxErrors]. */
    fun holdAnswers(): TestScheduler {
        // Stays in place only for this test, since the next setUpHost resets all plugins.
        RxJavaPlugins.setErrorHandler { rxErrors.add(it) }
        // Answers now wait on the returned scheduler until its triggerActions runs them.
        return TestScheduler().also { held -> RxAndroidPlugins.setMainThreadSchedulerHandler { held } }
    }

    /** The panel answers [method] with each of [json] in turn, then with the last one from then on. */
    fun answer(method: String, vararg json: String) = synchronized(answers) { answers[method] = json.toMutableList() }

    /** The last form the app sent with [method], or null. */
    fun sent(method: String): Map<String, String>? = synchronized(forms) { forms.lastOrNull { it["method"] == method } }

    /** Whether anything asked the panel for [path]. */
    fun requested(path: String): Boolean = synchronized(forms) { forms.any { it["path"] == path } }

    /**
     * A count of 0 is how tests prove that validation stopped the request.
     */
    fun sentCount(method: String): Int = synchronized(forms) { forms.count { it["method"] == method } }

    /**
     * With no active network, ConnectionDetector.isConnected returns false.
     */
    fun offline() = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /**
     * Restores a connected Wi-Fi network after offline().
     */
    fun online() = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))

    fun store(vararg values: Pair<String, String>) {
        val editor = context.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).edit()
        values.forEach { editor.putString(it.first, it.second) }
        // commit() writes synchronously, so the values are there before a screen launches.
        editor.commit()
    }

    /**
     * Returns null when the key is absent, which is how tests prove logout removed it.
     */
    fun stored(key: String): String? = context.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).getString(key, null)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * setup() runs the activity through create, start, resume and visible, so network calls made
     * in onCreate have already been answered on return.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(context, type)).setup().get()

    /**
     * Pops the next started intent, so repeated calls walk through them and return null when none
     * remain.
     */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Runs what the main thread has queued, a frame's layout included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogMessage(): String = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Types [text] into a dialog's one field (et_mobile) and taps its send button. */
    fun BaseDialogView.send(text: String) {
        view!!.findViewById<TextView>(R.id.et_mobile).text = text
        view!!.findViewById<View>(R.id.tv_send).performClick()
        // idle() lets the dialog's follow-up main-thread work run before the caller asserts.
        idle()
    }
}
