/*
 * Picks the first screen. On first launch it records a flag and opens WelcomeActivity; on later
 * launches it opens MainActivity if a user id is stored, otherwise LoginActivity.
 */
package com.dravilio.activity

import android.content.Intent
import android.os.Bundle

import com.dravilio.R
import com.dravilio.util.AppConstant

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val intent: Intent
        //Here is the logic of selecting a screen
        if (getBooleanFromPrefs(AppConstant.IS_FIRST_TIME_LAUNCH)) {
            // An empty stored user id is treated as not logged in.
            if (getFromPrefs(AppConstant.USER_ID) != "") {
                intent = Intent(this, MainActivity::class.java)
            } else {
                intent = Intent(this, LoginActivity::class.java)
            }
        } else {
            // Saved before leaving, so the next launch skips the welcome screen.
            saveBooleanIntoPrefs(AppConstant.IS_FIRST_TIME_LAUNCH, true)
            intent = Intent(this, WelcomeActivity::class.java)
        }
        startActivity(intent)
        // Finishing removes the splash screen, so going back does not return to it.
        finish()
    }
}
