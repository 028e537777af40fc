/*
 * Holds the name of the shared-preferences file, the key strings stored in it, and integer
 * validation codes. It also holds the process-wide list of open screens and two resource lookups.
 * Screens such as WithdrawalActivity pass a code to showValidationMessage, which turns it into a
 * message. The tests clear ACTIVITIES before each run because the list outlives any single screen.
 */
package com.dravilio.util

import android.app.Activity

import com.dravilio.R

/**
 * Preference names and keys, the validation error codes that BaseActivity.showValidationMessage
 * and the dialogs branch on, and the screens that a logout closes.
 */
object AppConstant {

    const val PREF_NAME = "dravilio_prefs"
    const val DEFAULT_VALUE = ""

    /**
     * Keys of strings kept in PREF_NAME. The tests see USER_ID removed on logout and PASSWORD
     * rewritten after a password change.
     */
    const val IS_FIRST_TIME_LAUNCH = "is_first_time_launch"
    const val USER_ID = "user_id"
    const val NAME = "name"
    const val EMAIL = "email"
    const val MOBILE = "mobile"
    const val PASSWORD = "password"
    const val TXN_PASSWORD = "txn_password"
    const val REFFERAL_CODE = "refferal_code"

    /**
     * Each code must stay a distinct number, since the message shown is chosen by value and two
     * errors sharing a number could not be told apart.
     */
    const val INTERNET_FAILURE = 1
    const val EMPTY_USER_ID_ERROR = 2
    const val EMPTY_EMAIL_ERROR = 3
    const val INVALID_EMAIL_ERROR = 4
    const val EMPTY_PASSWORD_ERROR = 5
    const val LOGIN_FAILURE = 6
    const val EMPTY_FIRST_NAME_ERROR = 7
    const val EMPTY_SURNAME_ERROR = 8
    const val EMPTY_MOBILE_ERROR = 9
    const val INVALID_MOBILE_ERROR = 10
    const val EMPTY_TRANSACTION_PASSWORD_ERROR = 11
    const val INVALID_TRANSACTION_PASSWORD = 12
    const val EMPTY_AMOUNT_ERROR = 13
    const val EMPTY_PAYMENT_ERROR = 14
    const val UNSUFFICIENT_AMOUNT_ERROR = 15
    const val EMPTY_OTP_ERROR = 16
    const val AMOUNT_SHOULD_GREATER = 17
    const val EMPTY_NEW_PASSWORD_ERROR = 18
    const val EMPTY_OLD_PASSWORD_ERROR = 19
    const val PASSWORD_MATCH_ERROR = 20
    const val NEW_CONFIRTM_PASSWORD_MATCH_ERROR = 21

    // The quiz screens' video player key and the video they cue
    const val DEVELOPER_KEY = "YOUR_DEVELOPER_KEY"
    const val YOUTUBE_VIDEO_CODE = "YOUR_VIDEO_ID"

    /**
     * Every BaseActivity adds itself when created; appLogout finishes them all.
     */
    val ACTIVITIES = ArrayList<Activity?>()

    /**
     * Pie slice colour of a bonus tag (1 un-confirm, 2 confirm, 3 extra, 4 withdrawal), the same as
     * its row in the bonus summary.
     */
    fun GetTagColorResource(tagId: Int): Int {
        // Any other tag, withdrawal's 4 included, falls through to my_blue.
        return when (tagId) {
            1 -> R.color.book_header
            2 -> R.color.closet_header
            3 -> R.color.internet_header
            else -> R.color.my_blue
        }
    }

    /**
     * Snackbar background drawable; every type shares one.
     */
    fun GetSnackBarBackground(type: Int): Int {
        return R.drawable.snackbar_background
    }
}
