/*
 * Shows the user's stored referral code in bold and opens the system share chooser when the invite
 * button is tapped. The shared text contains the code and a store listing link. The code is read
 * from preferences each time it is needed, and any exception raised while building or starting the
 * share is caught and discarded.
 */
package com.dravilio.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.text.HtmlCompat
import android.support.v7.widget.AppCompatButton
import android.widget.ProgressBar
import android.widget.TextView

import com.dravilio.R
import com.dravilio.util.AppConstant

class ShareEarnActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_earn)
        setHeader("Invite")
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        val sb = StringBuilder()
        sb.append("You can earn rewards by referring your friends to EMM India. Send them your referral code <b>")
                .append(getFromPrefs(AppConstant.REFFERAL_CODE))
                .append("</b>")
        // fromHtml turns the <b> tags into bold styling, so the code appears bold rather than as
        // literal tags.
        findViewById<TextView>(R.id.tv_refer_code).text = HtmlCompat.fromHtml(sb.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<AppCompatButton>(R.id.btn_invite).setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                // A plain-text type makes the chooser list apps that accept text.
                shareIntent.type="text/plain";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT ,"My application name")
                var shareMessage= "\nJoin me on EMM India. Enter my code " +
                    getFromPrefs(AppConstant.REFFERAL_CODE)+" to earn rs. 50 back on your first withdrawal"
                // Blank lines separate the invite sentence from the link that follows.
                shareMessage = "$shareMessage\n\n"
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.dravilio" + "\n\n"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                // The chooser title repeats the invite sentence with the same code.
                startActivity(Intent.createChooser(shareIntent, "Join me on EMM India. Enter my code " +
                        getFromPrefs(AppConstant.REFFERAL_CODE) + " to earn rs. 50 back on your first withdrawal."))
            } catch (e: Exception) { }
        }
    }
}
