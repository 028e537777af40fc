/*
 * Drives the sign-in screens under Robolectric against scripted panel replies: splash routing,
 * login, the forgotten-password dialog, registration with its field checks and phone hint, and
 * OTP. Tests queue replies per method with answer, fill fields and click, then check the recorded
 * request fields, the latest toast, stored preferences and the next activity started. Status "0"
 * means success, "2" on login means an unverified member sent to OTP, and any other status is a
 * refusal whose message is toasted. USER is the one member record every accepted reply carries,
 * and assertStoredUser checks that it was saved field by field.
 */
package com.dravilio

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dravilio.activity.LoginActivity
import com.dravilio.activity.MainActivity
import com.dravilio.activity.OtpActivity
import com.dravilio.activity.RegisterActivity
import com.dravilio.activity.SplashActivity
import com.dravilio.activity.WelcomeActivity
import com.dravilio.dialog.ForgetPasswordDialog
import com.dravilio.util.AppConstant
import com.google.android.gms.auth.api.credentials.Credential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Launch, welcome, log in, forgotten password, register with the phone hint, OTP. */
class SignInTest : AppTest() {

    /**
     * Launches the splash the way the launcher would, requires it to finish itself, and returns
     * the intent it started so the caller can see which screen comes next.
     */
    private fun launchedFromSplash(): Intent {
        val splash = launch(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, SplashActivity::class.java))
        assertTrue(splash.isFinishing)
        return nextStarted(splash)!!
    }

    @Test
    fun splashOpensWelcomeFirstThenLoginThenDashboardForAStoredUser() {
        // On a first launch the splash opens the welcome screen.
        val welcome = launchedFromSplash()
        assertEquals(WelcomeActivity::class.java.name, welcome.component!!.className)
        val welcomeScreen = launch(WelcomeActivity::class.java, welcome)
        welcomeScreen.click(R.id.btn_get_started)
        assertEquals(LoginActivity::class.java.name, nextStarted(welcomeScreen)!!.component!!.className)
        assertTrue(welcomeScreen.isFinishing)

        // A second launch within the same test now opens login instead of welcome.
        assertEquals(LoginActivity::class.java.name, launchedFromSplash().component!!.className)

        // With a stored user id the splash skips login and opens the dashboard.
        store(AppConstant.USER_ID to "7")
        assertEquals(MainActivity::class.java.name, launchedFromSplash().component!!.className)
    }

    /**
     * Fills both fields and taps the login button, then returns the screen so the caller can read
     * its toast or its next activity.
     */
    private fun login(email: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.view<EditText>(R.id.et_email).setText(email)
        login.view<EditText>(R.id.et_password).setText(password)
        login.click(R.id.btn_server_login)
        return login
    }

    /**
     * The order follows USER's fields (member_id, username, email, mobile, password,
     * Transactionpassword, referralcode), so each stored key is checked against its JSON value.
     */
    private fun assertStoredUser() {
        assertEquals(listOf("7", "Asha", "asha@dravilio.example", "9876543210", "asha@123", "1234", "DRV1007"),
            listOf(AppConstant.USER_ID, AppConstant.NAME, AppConstant.EMAIL, AppConstant.MOBILE, AppConstant.PASSWORD,
                AppConstant.TXN_PASSWORD, AppConstant.REFFERAL_CODE).map { stored(it) })
    }

    /**
     * Fails with a NullPointerException if nothing was started, and with an assertion error if the
     * wrong screen was started; otherwise returns the intent for further checks.
     */
    private fun opened(activity: Activity, type: Class<*>): Intent {
        val intent = nextStarted(activity)!!
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    @Test
    fun loginStoresTheMemberAndOpensTheDashboard() {
        answer("login", """{"status":"0","message":"Welcome Asha","user":$USER}""")
        // The spaces around the email are trimmed before sending, as the next assertions show; the
        // password goes as typed.
        val login = login(" asha@dravilio.example ", "asha@123")

        assertEquals("Login", login.view<TextView>(R.id.header_title).text)
        assertEquals("asha@dravilio.example", sent("login")!!["username"])
        assertEquals("asha@123", sent("login")!!["password"])
        assertStoredUser()
        opened(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginChecksItsFieldsAndTheConnectionBeforeSending() {
        // Each case stops before sending: an empty email, a password of only a space, then no
        // connection; none reaches the panel.
        login("", "asha@123")
        assertEquals(context.getString(R.string.empty_user_id_error_message), toast())
        login("asha@dravilio.example", " ")
        assertEquals(context.getString(R.string.empty_password_error_message), toast())
        offline()
        login("asha@dravilio.example", "asha@123")
        assertEquals(context.getString(R.string.internet_failure), toast())
        assertEquals(0, sentCount("login"))
    }

    @Test
    fun loginSendsAnUnverifiedMemberToOtpAndShowsAnyOtherAnswer() {
        // Status "2" opens OTP with the member id and the caller's name, and stores no user until
        // OTP succeeds.
        answer("login", """{"status":"2","message":"Please verify","user":$USER}""")
        val otp = opened(login("9876543210", "asha@123"), OtpActivity::class.java)
        assertEquals("7", otp.getStringExtra("UserID"))
        assertEquals("LoginActivity", otp.getStringExtra("FROM"))
        assertNull(stored(AppConstant.USER_ID))

        // Any other status only toasts the message and starts nothing.
        answer("login", """{"status":"1","message":"Wrong email, mobile or password"}""")
        val refused = login("9876543210", "nope")
        assertEquals("Wrong email, mobile or password", toast())
        assertNull(nextStarted(refused))
    }

    /**
     * Opens the dialog from the login screen and finds it by the tag ViewReceiptDialog; idle lets
     * the fragment transaction run first.
     */
    private fun forgotPassword(): ForgetPasswordDialog {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.tv_forgot_password)
        idle()
        return login.supportFragmentManager.findFragmentByTag("ViewReceiptDialog") as ForgetPasswordDialog
    }

    @Test
    fun forgotPasswordSendsTheMobileAndClosesOnSuccess() {
        answer("forgetPassword", """{"status":"0","message":"Your password has been sent to 9876543210"}""")
        val dialog = forgotPassword()
        // The mobile is sent trimmed; success toasts the message and removes the dialog.
        dialog.send(" 9876543210 ")
        assertEquals("9876543210", sent("forgetPassword")!!["mobile"])
        assertEquals("Your password has been sent to 9876543210", toast())
        assertFalse(dialog.isAdded)
    }

    @Test
    fun forgotPasswordLetsGoOfAnAnswerThatComesAfterItIsClosed() {
        // Replies wait until triggerActions, so this one arrives after back has closed the dialog;
        // the test passes only if that late reply records no error.
        val answers = holdAnswers()
        answer("forgetPassword", """{"status":"1","message":"This mobile number is not registered"}""")
        val dialog = forgotPassword()
        dialog.send("9000000000")
        dialog.dialog.onBackPressed()
        idle()
        assertFalse(dialog.isAdded)
        answers.triggerActions()
        assertEquals(listOf<Throwable>(), rxErrors)
    }

    @Test
    fun forgotPasswordChecksTheMobileAndStaysOpenOnARefusal() {
        val dialog = forgotPassword()
        // An empty mobile gets the empty-email message and a five-digit one the invalid-mobile
        // message; neither is sent.
        dialog.send("")
        assertEquals(context.getString(R.string.empty_email_error_message), toast())
        dialog.send("98765")
        assertEquals(context.getString(R.string.invalid_mobile_error_message), toast())
        assertEquals(0, sentCount("forgetPassword"))

        // A refusal toasts its message and leaves the dialog open for another try.
        answer("forgetPassword", """{"status":"1","message":"This mobile number is not registered"}""")
        dialog.send("9000000000")
        assertEquals("This mobile number is not registered", toast())
        assertTrue(dialog.isAdded)
    }

    /**
     * Types into one field and taps Register each time, so every call also runs the checks;
     * chained calls fill the form one field at a time.
     */
    private fun RegisterActivity.fill(id: Int, text: String): RegisterActivity {
        view<TextInputEditText>(id).setText(text)
        click(R.id.btn_register)
        return this
    }

    @Test
    fun registerChecksEachFieldInOrderThenTheConnection() {
        val register = launch(RegisterActivity::class.java)
        assertEquals("Register", register.view<TextView>(R.id.header_title).text)
        // Each step fills one more field and names the error the next check must give, so the list
        // order is the check order. With only a first name, the email check fails with the
        // invalid-email message; a mobile of 98765 is refused before the password is checked; a
        // transaction password of 12 is refused as invalid. Id 0 means tap without filling
        // anything.
        val steps = listOf(
            Triple(0, "", R.string.empty_first_name_error_message),
            Triple(R.id.tie_first_name, "Asha", R.string.invalid_email_error_message),
            Triple(R.id.tie_email, "asha@dravilio.example", R.string.empty_mobile_error_message),
            Triple(R.id.tie_mobile, "98765", R.string.invalid_mobile_error_message),
            Triple(R.id.tie_mobile, "9876543210", R.string.empty_password_error_message),
            Triple(R.id.tie_password, "asha@123", R.string.empty_txn_pass_error_message),
            Triple(R.id.tie_txn_password, "12", R.string.invalid_txn_pass_message))
        for ((id, text, message) in steps) {
            if (id == 0) register.click(R.id.btn_register) else register.fill(id, text)
            assertEquals(context.getString(message), toast())
        }
        // With every field valid but no connection, the form is refused without sending signup.
        offline()
        register.fill(R.id.tie_txn_password, "1234")
        assertEquals(context.getString(R.string.internet_failure), toast())
        assertEquals(0, sentCount("signup"))
    }

    @Test
    fun registerSendsAllSevenFieldsAndOpensOtp() {
        // Two replies: the chain's last fill, the transaction password, is the first to pass the
        // checks and gets the refusal, and the later referral fill gets the success.
        answer("signup", """{"status":"1","message":"This email is already registered"}""", """{"status":"0","message":"Registered","user":$USER}""")
        val register = launch(RegisterActivity::class.java)
            .fill(R.id.tie_first_name, "Asha").fill(R.id.tie_email, "asha@dravilio.example").fill(R.id.tie_mobile, "9876543210")
            .fill(R.id.tie_password, "asha@123").fill(R.id.tie_txn_password, "1234")
        assertEquals("This email is already registered", toast())
        assertNull(nextStarted(register))

        register.fill(R.id.tie_refferal_id, "DRV1001")
        // The first submission went without a referral code, so it is optional; the first name is
        // sent as username.
        assertEquals(mapOf("method" to "signup", "username" to "Asha", "email" to "asha@dravilio.example", "password" to "asha@123",
            "mobile" to "9876543210", "Transactionpassword" to "1234", "referralby" to "DRV1001", "path" to "/panels/api/Api.php/"),
            sent("signup"))
        val otp = opened(register, OtpActivity::class.java)
        assertEquals("7", otp.getStringExtra("UserID"))
        assertEquals("RegisterActivity", otp.getStringExtra("FROM"))
    }

    @Test
    fun focusingTheEmptyMobileOffersThePhoneHintAndFillsTheNumber() {
        val register = launch(RegisterActivity::class.java)
        val mobile = register.view<TextInputEditText>(R.id.tie_mobile)
        mobile.requestFocus()
        val request = shadowOf(register).lastIntentSenderRequest
        assertEquals(1001, request.requestCode)

        shadowOf(register).callOnActivityResult(1001, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build()))
        assertEquals("9876543210", mobile.text.toString())
    }

    /**
     * Opens OTP the way login and register do, with member id 7 and the caller's name in FROM.
     */
    private fun otpScreen(from: String): OtpActivity =
        launch(OtpActivity::class.java, Intent(context, OtpActivity::class.java).putExtra("UserID", "7").putExtra("FROM", from))

    @Test
    fun otpFromLoginAsksForACodeAtOnceAndAgainOnResend() {
        // Coming from login, OTP asks for a code at launch and again on resend, so two requests.
        answer("getotp", """{"status":"0","message":"OTP sent to 9876543210"}""")
        val otp = otpScreen("LoginActivity")
        assertEquals("7", sent("getotp")!!["member_id"])
        assertEquals("OTP sent to 9876543210", toast())
        otp.click(R.id.tv_resend_otp)
        assertEquals(2, sentCount("getotp"))
    }

    @Test
    fun otpMatchStoresTheMemberAndOpensTheDashboardOnANewTask() {
        // Coming from register, no code is asked for at launch.
        val otp = otpScreen("RegisterActivity")
        assertEquals(0, sentCount("getotp"))
        // An empty code is refused before sending.
        otp.click(R.id.btn_submit)
        assertEquals(context.getString(R.string.empty_otp_error_message), toast())

        // The first reply refuses 111111 and starts nothing; the second accepts 482913 and the
        // member is stored.
        answer("matchotp", """{"status":"1","message":"Wrong OTP"}""", """{"status":"0","message":"Verified","user":$USER}""")
        otp.view<EditText>(R.id.et_otp).setText("111111")
        otp.click(R.id.btn_submit)
        assertEquals("Wrong OTP", toast())
        assertNull(nextStarted(otp))

        otp.view<EditText>(R.id.et_otp).setText("482913")
        otp.click(R.id.btn_submit)
        assertEquals(mapOf("method" to "matchotp", "member_id" to "7", "otp" to "482913", "path" to "/panels/api/Api.php/"), sent("matchotp"))
        assertStoredUser()
        val main = opened(otp, MainActivity::class.java)
        // With both flags the dashboard starts a new task and the screens behind it are cleared,
        // so back cannot return to OTP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
    }

    /**
     * Its member_id of 7 matches the UserID that register and login pass to OTP.
     */
    companion object {
        const val USER = """{"member_id":"7","username":"Asha","email":"asha@dravilio.example","mobile":"9876543210",""" +
            """"password":"asha@123","Transactionpassword":"1234","referralcode":"DRV1007"}"""
    }
}
