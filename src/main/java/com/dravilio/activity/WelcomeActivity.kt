/*
 * Greets a first-time user; its get-started button opens LoginActivity and then finishes this
 * screen, so pressing Back from the login screen does not return here.
 */
package com.dravilio.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.dravilio.R

/**
 * Shown on the first launch only; its button leads to the login screen.
 */
class WelcomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        findViewById<Button>(R.id.btn_get_started).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
