/*
 * Tests the member screens against the scripted panel, with a stored user id, password and
 * referral code in place before each test. checksInOrder fills a form one field per submit and
 * asserts the message each submit shows. Its last step runs offline, so a complete form stops at
 * the connection check and sends nothing. The other tests script a refusal followed by a success,
 * then check the exact form sent and whether the screen closes.
 */
package com.dravilio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import com.dravilio.activity.ChangePasswordActivity
import com.dravilio.activity.ChangeTransactionPasswordActivity
import com.dravilio.activity.DailyTaskDetailActivity
import com.dravilio.activity.ShareEarnActivity
import com.dravilio.activity.SupportActivity
import com.dravilio.activity.WithdrawalActivity
import com.dravilio.util.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Daily tasks, support, invite, change password, change transaction password, withdrawal. */
class MemberTest : AppTest() {

    /**
     * JUnit runs AppTest's setUpHost before this, so these values are stored after the host's
     * reset.
     */
    @Before
    fun signedIn() = store(AppConstant.USER_ID to "7", AppConstant.PASSWORD to "asha@123", AppConstant.REFFERAL_CODE to "DRV1007")

    /**
     * Fields keep their text from earlier submits, and only the ones given here are overwritten
     * before the click.
     */
    private fun Activity.submit(button: Int, vararg fields: Pair<Int, String>) {
        fields.forEach { view<TextView>(it.first).text = it.second }
        click(button)
    }

    /**
     * Submits [steps] one after another, each adding its field, and checks the message each one shows;
     * the last step's field completes the form, and is sent offline.
     */
    private fun Activity.checksInOrder(button: Int, vararg steps: Pair<Pair<Int, String>, Int>) {
        // Because fields accumulate, each step's message is the first check that still fails once
        // that step's field is added.
        for ((index, step) in steps.withIndex()) {
            // Going offline only for the last step means every earlier message comes from a field
            // check and not from the connection.
            if (index == steps.lastIndex) offline()
            submit(button, step.first)
            assertEquals(context.getString(step.second), toast())
        }
    }

    @Test
    fun dailyTasksListEachDaysCountsPerLevel() {
        answer("getdailytask", """{"status":"0","data":[{"date":"2026-12-16","level1":"2","level2":"0","level3":"1"},""" +
            """{"date":"2026-12-14","level1":"3","level2":"1","level3":"0"}]}""")
        val screen = launch(DailyTaskDetailActivity::class.java)
        idle()
        // Daily tasks are fetched from getquestion.php, while the form screens post to Api.php.
        assertEquals(mapOf("method" to "getdailytask", "member_id" to "7", "path" to "/panels/api/getquestion.php/"), sent("getdailytask"))
        val rows = screen.view<RecyclerView>(R.id.rv_daily_task_detail)
        // Each row reads date, level1, level2, level3, the pojo's field order. For example, the
        // first day shows 2 0 1.
        assertEquals(listOf("2026-12-16 2 0 1", "2026-12-14 3 1 0"), (0..1).map { position ->
            val row = rows.findViewHolderForAdapterPosition(position)!!.itemView
            listOf(R.id.tv_date, R.id.tv_level1, R.id.tv_level2, R.id.tv_level3).joinToString(" ") { row.findViewById<TextView>(it).text }
        })
    }

    @Test
    fun supportShowsTheContactsTheServerSends() {
        answer("support", """{"status":"0","message":"Support","Mobile":"9000012345","Email":"support@dravilio.example","Phone":"011-4000-1234"}""")
        val screen = launch(SupportActivity::class.java)
        // The request carries a support=support field. The answer's Mobile, Email and Phone fill
        // the three fields in that order.
        assertEquals("support", sent("support")!!["support"])
        assertEquals(listOf("9000012345", "support@dravilio.example", "011-4000-1234"),
            listOf(R.id.tv_mobile_value, R.id.tv_email_value, R.id.tv_phone).map { screen.view<TextView>(it).text.toString() })
    }

    @Test
    fun inviteShowsTheCodeInBoldAndSharesItWithTheStoreLink() {
        val screen = launch(ShareEarnActivity::class.java)
        val offer = screen.view<TextView>(R.id.tv_refer_code).text as Spanned
        val bold = offer.getSpans(0, offer.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("DRV1007", offer.subSequence(offer.getSpanStart(bold), offer.getSpanEnd(bold)).toString())

        screen.click(R.id.btn_invite)
        // Invite wraps an ACTION_SEND text in a chooser, and the text must hold both the referral
        // code and the app's store listing.
        val chooser = nextStarted(screen)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("Enter my code DRV1007"))
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.dravilio"))
    }

    @Test
    fun changePasswordChecksItsFieldsInOrderThenTheConnection() {
        // Filling new, then old, then a mismatched confirmation, then the matching one offline
        // gives four messages in that order, and no request is ever sent.
        launch(ChangePasswordActivity::class.java).checksInOrder(R.id.btn_register,
            (R.id.tie_new_password to "new@123") to R.string.empty_password_error_message,
            (R.id.tie_old_password to "asha@123") to R.string.empty_confirm_password_error_message,
            (R.id.tie_confirm_password to "new@124") to R.string.password_match_error_message,
            (R.id.tie_confirm_password to "new@123") to R.string.internet_failure)
        assertEquals(0, sentCount("changePassword"))
    }

    @Test
    fun changePasswordStoresTheNewPasswordOnSuccess() {
        // The first answer refuses the old password, and the screen must stay open. The second
        // accepts.
        answer("changePassword", """{"status":"1","message":"Old password is wrong"}""", """{"status":"0","message":"Password has been changed"}""")
        val screen = launch(ChangePasswordActivity::class.java)
        assertEquals("Change Password", screen.view<TextView>(R.id.header_title).text)
        screen.view<TextView>(R.id.tie_new_password).text = "new@123"
        screen.view<TextView>(R.id.tie_confirm_password).text = "new@123"
        screen.submit(R.id.btn_register, R.id.tie_old_password to "wrong")
        assertEquals("Old password is wrong", toast())
        assertFalse(screen.isFinishing)

        screen.submit(R.id.btn_register, R.id.tie_old_password to "asha@123")
        // Success sends oldpass, newpass and member_id, saves the new password locally, toasts it
        // and closes the screen.
        assertEquals(mapOf("method" to "changePassword", "oldpass" to "asha@123", "newpass" to "new@123", "member_id" to "7",
            "path" to "/panels/api/Api.php/"), sent("changePassword"))
        assertEquals("new@123", stored(AppConstant.PASSWORD))
        assertEquals("Password has been changed", toast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun changeTransactionPasswordTakesFourCharactersAndConfirmsTheChange() {
        // The old field was given "123456" but reads "1234" afterwards, so it keeps at most four
        // characters.
        val screen = launch(ChangeTransactionPasswordActivity::class.java)
        screen.checksInOrder(R.id.btn_register,
            (R.id.tie_old_password to "123456") to R.string.empty_new_password_error_message,
            (R.id.tie_new_password to "9876") to R.string.empty_confirm_password_error_message,
            (R.id.tie_confirm_password to "9875") to R.string.new_confirtm_password_match_error_message,
            (R.id.tie_confirm_password to "9876") to R.string.internet_failure)
        // This checks the truncation described above, after all the validation steps have run.
        assertEquals("1234", screen.view<TextView>(R.id.tie_old_password).text.toString())
        assertEquals(0, sentCount("changeTransactionpassword"))

        answer("changeTransactionpassword", """{"status":"1","message":"Old transaction password is wrong"}""",
            """{"status":"0","message":"Transaction password has been changed"}""")
        // Undoes checksInOrder's offline step. The fields still hold 1234, 9876 and 9876, so
        // resubmitting sends the request.
        online()
        screen.submit(R.id.btn_register, R.id.tie_confirm_password to "9876")
        assertEquals("Old transaction password is wrong", toast())
        screen.click(R.id.btn_register)
        assertEquals(mapOf("method" to "changeTransactionpassword", "oldpass" to "1234", "newpass" to "9876", "member_id" to "7",
            "path" to "/panels/api/Api.php/"), sent("changeTransactionpassword"))
        // Success shows a confirmation dialog instead of a toast, and the screen closes only after
        // its positive button is tapped.
        assertEquals("Transaction Password has been Changed.", dialogMessage())
        assertFalse(screen.isFinishing)
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    /**
     * Launches with a confirmed balance of 5, as the dashboard's drawer passes it.
     */
    private fun withdrawal() = launch(WithdrawalActivity::class.java,
        Intent(context, WithdrawalActivity::class.java).putExtra("Confirm_Wallet", 5))

    @Test
    fun withdrawalChecksItsFieldsInOrderAgainstTheConfirmedBalance() {
        val screen = withdrawal()
        assertEquals("Withdrawal", screen.view<TextView>(R.id.header_title).text)
        assertEquals("Confirm Bonus: 5", screen.view<TextView>(R.id.tv_confirm_wallet).text)
        // With a balance of 5, "0" fails as not greater, "6" as more than 5, and "5" moves on to
        // the payment check. Blanking the transaction password still reports the missing payment
        // method, because that check comes first.
        screen.checksInOrder(R.id.btn_submit,
            (R.id.tie_txn_password to "1234") to R.string.empty_amount_message,
            (R.id.tie_amount to "0") to R.string.amount_should_greater,
            (R.id.tie_amount to "6") to R.string.unsufficient_amount_message,
            (R.id.tie_amount to "5") to R.string.empty_payment_message,
            (R.id.tie_txn_password to "") to R.string.empty_payment_message,
            (R.id.tie_payment_method to "UPI") to R.string.empty_txn_pass_error_message,
            (R.id.tie_txn_password to "1234") to R.string.internet_failure)
        assertEquals(0, sentCount("withdrawal"))
    }

    @Test
    fun withdrawalSendsTheRequestAndClosesWhenItIsTaken() {
        // Refused first, when the screen must stay open, and accepted second, when it must finish.
        answer("withdrawal", """{"status":"1","message":"Wrong transaction password"}""", """{"status":"0","message":"Withdrawal of 5 by UPI requested"}""")
        val screen = withdrawal()
        screen.submit(R.id.btn_submit, R.id.tie_amount to "5", R.id.tie_payment_method to "UPI", R.id.tie_txn_password to "4321")
        assertEquals("Wrong transaction password", toast())
        assertFalse(screen.isFinishing)

        screen.submit(R.id.btn_submit, R.id.tie_txn_password to "1234")
        // The form keys are PaymentMethod, Amount and Transactionpassword, alongside member_id,
        // posted to Api.php.
        assertEquals(mapOf("method" to "withdrawal", "member_id" to "7", "PaymentMethod" to "UPI", "Amount" to "5",
            "Transactionpassword" to "1234", "path" to "/panels/api/Api.php/"), sent("withdrawal"))
        assertEquals("Withdrawal of 5 by UPI requested", toast())
        assertTrue(screen.isFinishing)
    }
}
