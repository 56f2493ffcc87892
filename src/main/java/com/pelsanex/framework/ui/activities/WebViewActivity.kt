/*
 * Opens one web page inside the app under a toolbar that has an up button. The companion's helpers
 * fill the URL and title extras from string resources, and onCreate reads the same extras back.
 */
package com.pelsanex.framework.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.pelsanex.framework.R
import com.pelsanex.framework.ui.PelsaNexActivity

/**
 * Shows one web page (EXTRA_URL) under a toolbar titled EXTRA_TITLE.
 */
class WebViewActivity : PelsaNexActivity() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        /**
         * The URL and the title both come from the framework's string resources.
         */
        fun openPrivacyPolicy(context: Context) =
            open(context, context.getString(R.string.privacy_policy_url), context.getString(R.string.privacy_policy))

        fun openTermsOfUse(context: Context) =
            open(context, context.getString(R.string.terms_of_use_url), context.getString(R.string.terms_of_use))

        /**
         * Both helpers end here, so the extra keys are written in one place that matches what
         * onCreate reads.
         */
        private fun open(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Without the extra the title is null.
        title = intent.getStringExtra(EXTRA_TITLE)
        // Without a URL nothing is loaded, and the page stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { findViewById<WebView>(R.id.web_view).loadUrl(it) }
    }

    /**
     * Up just closes the page and returns to the screen that opened it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
