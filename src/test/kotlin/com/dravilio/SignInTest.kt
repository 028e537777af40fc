package com.dravilio

import android.content.Intent
import com.dravilio.activity.LoginActivity
import com.dravilio.activity.MainActivity
import com.dravilio.activity.SplashActivity
import com.dravilio.activity.WelcomeActivity
import com.dravilio.util.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    private fun launchedFromSplash(): Intent {
        val splash = launch(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, SplashActivity::class.java))
        assertTrue(splash.isFinishing)
        return nextStarted(splash)!!
    }

    @Test
    fun splashOpensWelcomeFirstThenLoginThenDashboardForAStoredUser() {
        val welcome = launchedFromSplash()
        assertEquals(WelcomeActivity::class.java.name, welcome.component!!.className)
        val welcomeScreen = launch(WelcomeActivity::class.java, welcome)
        welcomeScreen.click(R.id.btn_get_started)
        assertEquals(LoginActivity::class.java.name, nextStarted(welcomeScreen)!!.component!!.className)
        assertTrue(welcomeScreen.isFinishing)

        assertEquals(LoginActivity::class.java.name, launchedFromSplash().component!!.className)

        store(AppConstant.USER_ID to "7")
        assertEquals(MainActivity::class.java.name, launchedFromSplash().component!!.className)
    }
}
