/*
 * Shows the name, email and mobile number saved in preferences after login or OTP confirmation.
 * Tapping the sign-out text calls appLogout from BaseActivity.
 */
package com.dravilio.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.widget.TextView

import com.dravilio.R
import com.dravilio.util.AppConstant

class ProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setHeader("Profile")
        // The fields are filled once in onCreate, so values saved later only appear after the
        // screen is recreated.
        findViewById<TextInputEditText>(R.id.tie_first_name).setText(getFromPrefs(AppConstant.NAME))
        findViewById<TextInputEditText>(R.id.tie_email).setText(getFromPrefs(AppConstant.EMAIL))
        findViewById<TextInputEditText>(R.id.tie_mobile).setText(getFromPrefs(AppConstant.MOBILE))
        findViewById<TextView>(R.id.tv_signout).setOnClickListener {
            appLogout()
        }
    }

}
