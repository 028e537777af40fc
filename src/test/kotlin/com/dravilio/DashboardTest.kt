/*
 * Exercises MainActivity against scripted wallet, links and profile answers. dashboard() seeds a
 * signed-in member, scripts those three methods and launches a loaded screen, and some tests swap
 * in other wallet or links JSON. The tests check what the screen draws from the answers, which
 * forms it sends and where taps lead. They also check that the transaction-password gate survives
 * recreation and closes only on a match, and that logout closes every open screen. WALLET and
 * LINKS are the default answers.
 */
package com.dravilio

import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dravilio.activity.ChangePasswordActivity
import com.dravilio.activity.ChangeTransactionPasswordActivity
import com.dravilio.activity.DailyTaskDetailActivity
import com.dravilio.activity.FacebookAdsActivity
import com.dravilio.activity.LoginActivity
import com.dravilio.activity.MainActivity
import com.dravilio.activity.ProfileActivity
import com.dravilio.activity.ShareEarnActivity
import com.dravilio.activity.StartAppAdsActivity
import com.dravilio.activity.SupportActivity
import com.dravilio.activity.WithdrawalActivity
import com.dravilio.dialog.TransactionPasswordDialog
import com.dravilio.util.AppConstant
import com.nispok.snackbar.SnackbarManager
import lecho.lib.hellocharts.view.PieChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** The dashboard: wallet, pie chart, links, picture, transaction-password gate, tiles, drawer, profile, log out. */
class DashboardTest : AppTest() {

    /**
     * The stored password is sent with the wallet request, and the first test checks it there.
     */
    private fun dashboard(wallet: String = WALLET, links: String = LINKS): MainActivity {
        store(AppConstant.USER_ID to "7", AppConstant.NAME to "Asha", AppConstant.EMAIL to "asha@dravilio.example",
            AppConstant.MOBILE to "9876543210", AppConstant.PASSWORD to "asha@123")
        answer("wallet", wallet)
        answer("links", links)
        answer("profile", """{"status":"0","message":"asha.png"}""")
        val main = launch(MainActivity::class.java)
        idle()
        return main
    }

    /**
     * Works only for rows already laid out. A row that is not bound gives null, and !! turns that
     * into a failure.
     */
    private fun RecyclerView.rowText(position: Int, id: Int): String =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardShowsTheWalletItsPieChartTheLinksAndThePicture() {
        // Only cwallet is zeroed, so the summary reads 1, 0, 50, 2 and the pie keeps three slices,
        // 1, 50 and 2, with no slice for the zero confirmed bonus.
        val main = dashboard(WALLET.replace(""""cwallet":"5"""", """"cwallet":"0""""))
        assertEquals("HOME", main.view<TextView>(R.id.header_title).text)
        val navigation = main.view<NavigationView>(R.id.nav_view)
        assertEquals("Hi Asha", navigation.getHeaderView(0).findViewById<TextView>(R.id.tv_dialog_title).text)
        assertEquals(4, main.view<RecyclerView>(R.id.rv_category).adapter!!.itemCount)
        assertEquals("7", sent("wallet")!!["member_id"])
        assertEquals("asha@123", sent("wallet")!!["password"])

        val summary = main.view<RecyclerView>(R.id.rv_bonus_summary)
        assertEquals(listOf("Un-confirm Bonus 1", "Confirm Bonus 0", "Extra Bonus 50", "Withdrawal 2"),
            (0..3).map { summary.rowText(it, R.id.tv_title_summary) + " " + summary.rowText(it, R.id.tv_bonus) })
        // Today's date is formatted the same way here, so the check does not depend on the day the
        // test runs.
        assertEquals("Till Date " + SimpleDateFormat("dd/MM/yyyy").format(Date()), summary.rowText(0, R.id.tv_date))

        assertEquals(View.VISIBLE, main.view<View>(R.id.card_view).visibility)
        // Shows Totalearning as sent, 53, which here happens to equal 1 + 0 + 50 + 2.
        assertEquals("53", main.view<TextView>(R.id.tv_expanse).text)
        assertEquals(listOf(1, 50, 2), main.view<PieChartView>(R.id.pie_chart).pieChartData.values.map { it.value.toInt() })
        main.click(R.id.icon_right)
        idle()
        assertEquals("Bonus 2", SnackbarManager.getCurrentSnackbar().text)
        main.click(R.id.icon_left)
        idle()
        assertEquals("Bonus 1", SnackbarManager.getCurrentSnackbar().text)

        val links = main.view<RecyclerView>(R.id.rv_important_link)
        assertEquals(listOf("Google https://www.google.com", "Yahoo https://www.yahoo.com"),
            (0..1).map { links.rowText(it, R.id.tv_name) + " " + links.rowText(it, R.id.tv_link) })
        // Tapping the second link row must open that row's link as an ACTION_VIEW intent.
        links.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.yahoo.com", opened.dataString)

        // The profile answer's message names the picture file, which is requested under
        // /panels/images/. The test polls up to 100 times with 30 ms sleeps, about 3 seconds, for
        // that request to arrive.
        val picture = "/panels/images/asha.png"
        for (i in 0 until 100) if (!requested(picture)) Thread.sleep(30)
        assertTrue(requested(picture))
    }

    @Test
    fun dashboardHidesAnEmptyWalletAndTheLinksOnARefusal() {
        // The pattern zeroes every field starting with c, u, e or W, that is cwallet, uwallet,
        // ewallet and Withdrawal. Totalearning keeps 53, yet the card must still be hidden.
        val empty = dashboard(WALLET.replace(Regex(""""([cueW]\w+)":"\d+""""), """"$1":"0""""))
        assertEquals(View.GONE, empty.view<View>(R.id.card_view).visibility)

        // A refused links answer toasts its message and hides both link containers.
        val refused = dashboard(links = """{"status":"1","message":"No links today"}""")
        assertEquals("No links today", toast())
        assertFalse(refused.view<View>(R.id.rl_link).isShown)
        assertFalse(refused.view<View>(R.id.fl_links).isShown)

        // Even after a refused wallet, the withdrawal screen opens with a confirmed balance of 0.
        // The default of -1 would show if the extra were missing.
        val noWallet = dashboard("""{"status":"1","message":"Please log in again"}""")
        assertEquals("Please log in again", toast())
        noWallet.onNavigationItemSelected(noWallet.view<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_withdrawal))
        assertEquals(0, nextStarted(noWallet)!!.getIntExtra("Confirm_Wallet", -1))
    }

    @Test
    fun serverTimesKeepTheirAfternoonHours() {
        // The server format is yyyy-MM-dd HH:mm:ss. A 24-hour 12:30 must come out as 12:30 PM with
        // a day and a month name.
        assertEquals("16 December, 12:30 PM", dashboard().changeDateTimeFromat("2026-12-16 12:30:00"))
    }

    @Test
    fun transactionPasswordGateOpensOnceAndClosesOnlyOnAMatch() {
        // dashboard() runs before setup() so the preferences and answers are in place first. Its
        // own MainActivity is a separate instance from the controller's.
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { dashboard() }.setup()
        idle()
        // recreate() mimics a configuration change. Exactly one gate must exist afterwards, so the
        // dialog is restored and not added a second time.
        controller.recreate()
        idle()
        val gates = controller.get().supportFragmentManager.fragments.filterIsInstance<TransactionPasswordDialog>()
        assertEquals(1, gates.size)
        val gate = gates[0]

        // Empty and too-short entries, such as "12", are refused on the device, so no match
        // request is sent for them.
        gate.send("")
        assertEquals(context.getString(R.string.empty_txn_pass_error_message), toast())
        gate.send("12")
        assertEquals(context.getString(R.string.invalid_txn_pass_message), toast())
        assertEquals(0, sentCount("matchTransactionpassword"))

        // The first answer refuses and the second matches, so the next two sends see them in that
        // order.
        answer("matchTransactionpassword", """{"status":"1","message":"Wrong transaction password"}""", """{"status":"0","message":"Matched"}""")
        gate.send("4321")
        assertEquals("Wrong transaction password", toast())
        // Neither Back nor a touch outside may close the gate. Only a matching answer removes it.
        gate.dialog.onBackPressed()
        assertFalse(shadowOf(gate.dialog).isCancelableOnTouchOutside)
        assertTrue(gate.dialog.isShowing)

        // The typed value goes out as Transactionpassword together with member_id. After the
        // matched answer the fragment is no longer added.
        gate.send("1234")
        assertEquals("1234", sent("matchTransactionpassword")!!["Transactionpassword"])
        assertEquals("7", sent("matchTransactionpassword")!!["member_id"])
        assertFalse(gate.isAdded)
    }

    @Test
    fun transactionPasswordGateLetsGoOfAnAnswerThatComesAfterTheScreenTurns() {
        // A refusal is sent and held on the test scheduler. recreate() then destroys the activity
        // that sent it, and triggerActions() delivers it late. No Rx error and a single gate prove
        // the late answer was dropped quietly.
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { dashboard() }.setup()
        val answers = holdAnswers()
        answer("matchTransactionpassword", """{"status":"1","message":"Wrong transaction password"}""")
        controller.get().supportFragmentManager.fragments.filterIsInstance<TransactionPasswordDialog>()[0].send("4321")
        controller.recreate()
        answers.triggerActions()
        assertEquals(listOf<Throwable>(), rxErrors)
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<TransactionPasswordDialog>().size)
    }

    @Test
    fun levelTilesOpenTheirQuizOrTheDailyTasks() {
        // Positions 0 to 3 open the level1 quiz, the level2 quiz, the level3 quiz and the daily
        // tasks. The quiz screens get LEVEL plus USER_ID "7", and the daily tasks get neither
        // extra.
        val main = dashboard()
        val tiles = main.view<RecyclerView>(R.id.rv_category)
        val expected = listOf(StartAppAdsActivity::class.java to "level1", FacebookAdsActivity::class.java to "level2",
            StartAppAdsActivity::class.java to "level3", DailyTaskDetailActivity::class.java to null)
        for ((position, screen) in expected.withIndex()) {
            tiles.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rl_item).performClick()
            val intent = nextStarted(main)!!
            assertEquals(screen.first.name, intent.component!!.className)
            assertEquals(screen.second, intent.getStringExtra("LEVEL"))
            // For the daily-tasks tile the expected level is null, so the expected user id becomes
            // null as well.
            assertEquals(screen.second?.let { "7" }, intent.getStringExtra("USER_ID"))
        }
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val main = dashboard()
        val menu = main.view<NavigationView>(R.id.nav_view).menu
        // Besides opening its screen, view-ads starts the level1 quiz, and withdrawal passes
        // WALLET's cwallet of 5 as Confirm_Wallet.
        val screens = mapOf(R.id.nav_invite to ShareEarnActivity::class.java, R.id.nav_view_ads to StartAppAdsActivity::class.java,
            R.id.nav_support to SupportActivity::class.java, R.id.nav_withdrawal to WithdrawalActivity::class.java,
            R.id.nav_change_password to ChangePasswordActivity::class.java,
            R.id.nav_change_txn_password to ChangeTransactionPasswordActivity::class.java, R.id.nav_profile to ProfileActivity::class.java)
        for ((item, screen) in screens) {
            main.onNavigationItemSelected(menu.findItem(item))
            val intent = nextStarted(main)!!
            assertEquals(screen.name, intent.component!!.className)
            when (item) {
                R.id.nav_view_ads -> assertEquals("level1", intent.getStringExtra("LEVEL"))
                R.id.nav_withdrawal -> assertEquals(5, intent.getIntExtra("Confirm_Wallet", -1))
            }
        }
        // Terms opens a browsable VIEW intent and not an app screen.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_terms))
        val terms = nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertTrue(terms.hasCategory(Intent.CATEGORY_BROWSABLE))

        // Cancelling the logout confirmation must keep the stored user id, leave the dashboard
        // open and start nothing.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_log_out))
        val confirm = latestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("7", stored(AppConstant.USER_ID))
        assertFalse(main.isFinishing)
        assertNull(nextStarted(main))
    }

    @Test
    fun profileShowsTheMemberAndSignsOutClosingTheDashboardBeneath() {
        // Confirming sign-out from the profile clears USER_ID and opens LoginActivity. It also
        // finishes both the profile and the dashboard beneath it, which are found through
        // ACTIVITIES.
        val main = dashboard()
        val profile = launch(ProfileActivity::class.java)
        assertEquals(listOf("Asha", "asha@dravilio.example", "9876543210"),
            listOf(R.id.tie_first_name, R.id.tie_email, R.id.tie_mobile).map { profile.view<TextView>(it).text.toString() })

        profile.click(R.id.tv_signout)
        val confirm = latestDialog() as AlertDialog
        assertEquals(context.getString(R.string.applogout), dialogMessage())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(stored(AppConstant.USER_ID))
        assertEquals(LoginActivity::class.java.name, nextStarted(profile)!!.component!!.className)
        assertTrue(profile.isFinishing)
        assertTrue(main.isFinishing)
    }

    companion object {
        /**
         * Default answers: the confirmed bonus of 5 is what the withdrawal screen receives, and
         * LINKS lists two rows.
         */
        const val WALLET = """{"status":"0","message":"Wallet","cwallet":"5","ewallet":"50","uwallet":"1","Totalearning":"53","Withdrawal":"2"}"""
        const val LINKS = """{"status":"0","message":"Links","data":[{"logo":"google.png","link":"https://www.google.com","name":"Google"},""" +
            """{"logo":"yahoo.png","link":"https://www.yahoo.com","name":"Yahoo"}]}"""
    }
}
