/*
 * Base activity that screens extend to share common helpers: email and password checks, keyboard
 * hiding, a logout dialog, header setup, typed read/write wrappers over the preferences file named
 * AppConstant.PREF_NAME, runtime permission checks, date reformatting, error-code toasts and a
 * progress bar that blocks touches. onCreate puts every instance into the shared
 * AppConstant.ACTIVITIES list, and appLogout and removeActivity walk that list to finish screens.
 * Permission "asked" flags live in a separate store, the default shared preferences held in a
 * field set in onCreate. setupProgressBar must run before showProgress or hideProgress, because
 * progressBar is lateinit.
 */
package com.dravilio.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.dravilio.R
import com.dravilio.util.AppConstant
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.RequestInterface
import com.squareup.picasso.Picasso
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

abstract class BaseActivity : AppCompatActivity() {
    lateinit var appbar: Toolbar
    private var sharedPreferences: SharedPreferences? = null
    lateinit var header: TextView
    lateinit var iv_add_icon: ImageView
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var progressBar: ProgressBar
    lateinit var drawer_button: ImageView
    lateinit var search_edit: EditText
    lateinit var iv_filter: ImageView
    /**
     * Built once for each activity instance, from the client that ApiClient returns; subclasses
     * use it to make their API calls.
     */
    val requestInterface = ApiClient.getClient().create(RequestInterface::class.java)

    /** The screen's requests, disposed when it is destroyed. */
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the default preferences store, kept apart from the PREF_NAME file used by the
        // save/get helpers. It must be set before shouldWeAsk runs, since that method
        // force-unwraps it with !!.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Registers this screen so appLogout and removeActivity can finish it later; in this class
        // only removeActivity takes entries out again.
        AppConstant.ACTIVITIES.add(this)
    }

    override fun onDestroy() {
        // clear() disposes the pending subscriptions before the activity goes, so their callbacks
        // do not reach this screen's views; unlike dispose(), it leaves the container usable.
        disposables.clear()
        super.onDestroy()
    }

    // *********************** *****************// EMail Pattern
    fun isEmailValid(email: String): Boolean {
        val EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    // Password needs a letter, a digit and a special character, at least 6 long
    fun passCombination(pass: String): Boolean {
        // Each lookahead needs one letter, digit or listed symbol somewhere, and matches() demands
        // the whole string: "abc12!" passes, while "abc123" fails for lack of a symbol. A '-' at
        // the end of a class is a literal hyphen.
        val Password_PATTERN = "(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{6,}\$"
        val pattern = Pattern.compile(Password_PATTERN, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(pass)
        return matcher.matches()
    }

    // ************************** Hide keyboard

    fun hideSoftKeyboard() {
        val inputMethodManager = getSystemService(
                Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    //*************************App Logout
    fun appLogout() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // The dialog cannot be dismissed by back or outside taps, so the user has to choose Yes or
        // No.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setMessage(resources.getString(R.string.applogout))
        alertDialogBuilder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
            val settings = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
            // commit() writes synchronously, so the PREF_NAME file is already empty when
            // LoginActivity starts and reads it.
            val editor = settings.edit()
            editor.clear()
            editor.commit()

            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)

            // Indices of the non-null entries are gathered first, then each of those activities is
            // finished; finish() removes no entries, so the list keeps its size.
            val activities = ArrayList<Int>()
            for (i in 0 until AppConstant.ACTIVITIES.size) {
                if (AppConstant.ACTIVITIES[i] != null)
                    activities.add(i)
            }

            for (i in activities) {
                // The cast assumes every non-null entry is an Activity; any other type throws
                // ClassCastException here.
                val activity = AppConstant.ACTIVITIES[i] as Activity
                activity.finish()
            }
            finish()
        })

        alertDialogBuilder.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    // ************************** Set Header
    fun setDashboardHeader(header: String) {
        // Only the title is set; unlike setHeader, this leaves the back button alone.
        findViewById<TextView>(R.id.header_title).text = header
    }

    fun setHeader(header: String) {
        findViewById<TextView>(R.id.header_title).text = header
        val img = findViewById<ImageView>(R.id.back)
        // showHide toggles the icon, so a back icon that starts INVISIBLE in the layout becomes
        // visible, and a second call to setHeader hides it again.
        showHide(img)
        img.setOnClickListener {
            hideSoftKeyboard()
            onBackPressed() }

        findViewById<TextView>(R.id.header_skip).setOnClickListener {

        }


    }

    // ************************** Show hide Function
    fun showHide(v: View) {
        val visible = v.visibility
        // VISIBLE turns INVISIBLE, which keeps its layout space; INVISIBLE or GONE turns VISIBLE.
        v.visibility = if (visible == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    fun saveIntoPrefs(key: String, value: String) {
        val settings = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString(key, value)
        // commit() blocks until the write is on disk, so a get straight after sees the value; its
        // boolean result is ignored.
        editor.commit()
    }


    fun saveIntIntoPrefs(key: String, value: Int) {
        val settings = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun saveDoubleIntoPrefs(key: String, value: Double) {
        val user_prefs = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val prefs_editor = user_prefs.edit()
        // SharedPreferences has no double type, so the 64-bit IEEE 754 pattern is stored as a
        // long; 1.5 comes back exactly through getDoubleFromPrefs, whereas a plain getLong would
        // return the raw bits.
        prefs_editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
        prefs_editor.commit()
    }


    fun getFromPrefs(key: String): String? {
        val settings = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // A missing key returns AppConstant.DEFAULT_VALUE instead of null.
        return settings.getString(key, AppConstant.DEFAULT_VALUE)
    }

    fun getIntFromPrefs(key: String): Int {
        val settings = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return settings.getInt(key, 0)
    }

    fun getDoubleFromPrefs(key: String): Double {
        val user_prefs = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // A missing key defaults to the bit pattern of 0.0 and so gives 0.0; the raw and non-raw
        // conversions differ only in how NaN is encoded.
        return java.lang.Double.longBitsToDouble(user_prefs.getLong(key, java.lang.Double.doubleToLongBits(0.0)))
    }


    fun saveBooleanIntoPrefs(key: String, value: Boolean) {
        val settings = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getBooleanFromPrefs(key: String): Boolean {
        val settings = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // A missing key reads as false.
        return settings.getBoolean(key, false)
    }


    // ************************** Permission Handle


    fun canMakeSmores(): Boolean {
        // True from API 23 (M) upward, since LOLLIPOP_MR1 is 22.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }

    fun makePostRequestSnack(message: String, size: Int) {

        // The count comes first: size 3 with message "items" shows "3 items". The toast uses the
        // application context, so it stays on screen after finish() closes this activity.
        Toast.makeText(applicationContext, "" + size + " " + message, Toast.LENGTH_SHORT).show()
        finish()

    }

    fun makeSimpleMsg(message: String) {
        Toast.makeText(applicationContext, "" + message, Toast.LENGTH_SHORT).show()
        // Shows the message, then closes this screen straight away.
        finish()

    }


    fun hasPermission(permission: String): Boolean {
        return if (canMakeSmores()) {
            // Below API 23, permissions are granted at install time, so the method reports true.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } else true

    }


    fun shouldWeAsk(permission: String): Boolean {
        // Stays true until markAsAsked stores false for this permission. It throws a
        // NullPointerException if called before onCreate has set the field.
        return sharedPreferences?.getBoolean(permission, true)!!
    }

    fun markAsAsked(permission: String, sharedPreferences: SharedPreferences) {
        // The store to write comes from the caller; since shouldWeAsk and clearMarkAsAsked use the
        // default store, passing any other store leaves their flags unchanged.
        sharedPreferences.edit().putBoolean(permission, false).apply()
    }

    fun clearMarkAsAsked(permission: String) {
        // Puts the flag back to true so shouldWeAsk reports the permission as askable again; if
        // the field is still null, nothing is written.
        sharedPreferences?.edit()?.putBoolean(permission, true)?.apply()


    }


    /**
     * Returns each wanted permission that is not granted now, in input order; the asked flags are
     * not looked at.
     */
    fun findUnAskedPermissions(wanted: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()

        for (perm in wanted) {
            if (!hasPermission(perm)) {
                result.add(perm)

            }
        }

        return result
    }


    fun findRejectedPermissions(wanted: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()
        for (perm in wanted) {
            // Keeps only permissions that are both denied and already marked as asked: a denied
            // CAMERA that went through markAsAsked is included, while one never marked is left
            // out.
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm)
            }
        }
        return result
    }

    fun setProfileImageInLayout(url: String?, image: ImageView) {
        // A null or empty url skips loading and leaves the ImageView as it was.
        if (url != null) {
            if (url != "") {
                // The placeholder shows while loading, and the launcher icon replaces it if the
                // load fails.
                Picasso.get().load(url)
                        .placeholder(R.mipmap.user_icon_default)
                        .error(R.mipmap.ic_launcher)
                        .into(image)
            }
        }
    }

    fun getDateFormat(): SimpleDateFormat {
        return SimpleDateFormat(
                "yyy/MM/dd", Locale.US)
    }

    fun changeDateFromat(date: String): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        // Input must match yyyy-MM-dd, or parse throws ParseException. The output is the two-digit
        // day and the full month name in the default locale, and the year is dropped.
        return SimpleDateFormat("dd MMMM").format(fmt.parse(date))
    }

    fun changeDateTimeFromat(date: String): String {
        // The input has no AM/PM field, so HH reads the hour as 0 to 23. The output adds the
        // marker through 'a'.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // "… 14:05:00" becomes "…, 02:05 PM" in an English locale.
        return SimpleDateFormat("dd MMMM, hh:mm a").format(fmt.parse(date))
    }
    // Current month number, 1 to 12
    fun getCurrentDate(): String {
        val c = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return (c.get(Calendar.MONTH) + 1).toString()
    }
    fun getChangedDate(date: String): String {
        // Splits on '-' and drops trailing empty parts; input with fewer than three parts throws
        // an index error below. A day part of "09" and a month of "03" give "09 March" followed by
        // the year part.
        val strarray = date.split("\\-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val year = strarray[0]
        val month = strarray[1]
        val date = strarray[2]
        var updatedDate = ""
        // A month outside "01" to "12", such as "3" without its zero, matches no branch, and the
        // result is the empty string.
        when (month) {
            "01" -> updatedDate = date + " " + "Jan" + " " + year
            "02" -> updatedDate = date + " " + "Feb" + " " + year
            "03" -> updatedDate = date + " " + "March" + " " + year
            "04" -> updatedDate = date + " " + "April" + " " + year
            "05" -> updatedDate = date + " " + "May" + " " + year
            "06" -> updatedDate = date + " " + "June" + " " + year
            "07" -> updatedDate = date + " " + "July" + " " + year
            "08" -> updatedDate = date + " " + "August" + " " + year
            "09" -> updatedDate = date + " " + "Sep" + " " + year
            "10" -> updatedDate = date + " " + "Oct" + " " + year
            "11" -> updatedDate = date + " " + "Nov" + " " + year
            "12" -> updatedDate = date + " " + "Dec" + " " + year
        }

        return updatedDate
    }

    fun removeActivity(activity: String) {
        // Walks backwards so removeAt(i) cannot shift indices still to be visited. Activity's
        // default toString starts with the full class name, so passing a class name finishes and
        // removes every matching screen.
        for (i in AppConstant.ACTIVITIES.size - 1 downTo 0) {
            if (AppConstant.ACTIVITIES[i] != null) {
                if ((AppConstant.ACTIVITIES[i] as Activity).toString().contains(activity)) {
                    (AppConstant.ACTIVITIES[i] as Activity).finish()
                    AppConstant.ACTIVITIES.removeAt(i)
                }
            }
        }
    }

    // ************************** Handle Failure Cases
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showValidationMessage(errorCode: Int) {
        // A code matching no branch shows no toast.
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            val message = getString(R.string.internet_failure)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_USER_ID_ERROR) {
            val message = getString(R.string.empty_user_id_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            val message = getString(R.string.empty_email_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            val message = getString(R.string.invalid_email_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_PASSWORD_ERROR) {
            val message = getString(R.string.empty_password_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.LOGIN_FAILURE) {
            val message = getString(R.string.login_failure)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_FIRST_NAME_ERROR) {
            val message = getString(R.string.empty_first_name_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_SURNAME_ERROR) {
            val message = getString(R.string.empty_surname_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            val message = getString(R.string.empty_mobile_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.INVALID_MOBILE_ERROR) {
            val message = getString(R.string.invalid_mobile_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_TRANSACTION_PASSWORD_ERROR) {
            val message = getString(R.string.empty_txn_pass_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.INVALID_TRANSACTION_PASSWORD) {
            val message = getString(R.string.invalid_txn_pass_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            val message = getString(R.string.empty_amount_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_PAYMENT_ERROR) {
            val message = getString(R.string.empty_payment_message)
            showToast(message)
        } else if (errorCode == AppConstant.UNSUFFICIENT_AMOUNT_ERROR) {
            val message = getString(R.string.unsufficient_amount_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_OTP_ERROR) {
            val message = getString(R.string.empty_otp_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.AMOUNT_SHOULD_GREATER) {
            val message = getString(R.string.amount_should_greater)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_NEW_PASSWORD_ERROR) {
            val message = getString(R.string.empty_new_password_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.EMPTY_OLD_PASSWORD_ERROR) {
            val message = getString(R.string.empty_confirm_password_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.PASSWORD_MATCH_ERROR) {
            val message = getString(R.string.password_match_error_message)
            showToast(message)
        } else if (errorCode == AppConstant.NEW_CONFIRTM_PASSWORD_MATCH_ERROR) {
            val message = getString(R.string.new_confirtm_password_match_error_message)
            showToast(message)
        }
    }


    // ************************** ProgressBar Methods
    fun setupProgressBar(pb: ProgressBar) {
        // Must be called before showProgress or hideProgress; otherwise the lateinit property
        // throws UninitializedPropertyAccessException.
        progressBar = pb

    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
        // Clearing FLAG_NOT_TOUCHABLE lets the window take touches again.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // Shows the progress bar and blocks touches on the window
    fun showProgress() {
        // Starts from the hidden state before showing. Touches stay blocked until hideProgress
        // runs, so every success and failure path after showProgress needs to call it.
        hideProgress()
        progressBar.visibility = View.VISIBLE
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}
