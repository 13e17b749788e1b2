/*
 * Shows an about screen: the app version, three links that open bundled HTML pages, a description
 * whose linked company name opens a website, and a switch that stores an "error_logs" flag. Every
 * page opens in WebviewDialogActivity with the address under "weburl" and the title under
 * "titlebar". onCreate inflates the binding, runs setupViews (which also loads the preferences),
 * then reads the saved flag, so setupViews must run first.
 */
package com.welvonor.android.activities

import app.analytics.AnalyticsLogger
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import com.welvonor.android.R
import app.databinding.SettingsBinding
import app.support.AppInfo
import app.support.AppLogger
import app.support.PreferencesStore

class AboutActivity : WelvonorBaseActivity() {
    private val tag = AboutActivity::class.java.simpleName
    private lateinit var binding: SettingsBinding
    /**
     * Assigned only in setupViews; reading it before that throws because it is lateinit.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * The three open methods differ only in asset path and title; the view argument is not used.
     */
    private fun openTermsOfService(v: View) {
        val intent = Intent(this, WebviewDialogActivity::class.java)
        val data = "file:///android_asset/terms_of_service.html"
        intent.putExtra("weburl", data)
        val title = "Terms of Service"
        intent.putExtra("titlebar", title)
        startActivity(intent)
    }

    private fun openPrivacyPolicy(v: View) {
        val intent = Intent(this, WebviewDialogActivity::class.java)
        val data = "file:///android_asset/privacy_policy.html"
        intent.putExtra("weburl", data)
        val title = "Privacy Policy"
        intent.putExtra("titlebar", title)
        startActivity(intent)
    }

    private fun openAcknowledgements(v: View) {
        val intent = Intent(this, WebviewDialogActivity::class.java)
        val data = "file:///android_asset/acknowledgements.html"
        intent.putExtra("weburl", data)
        val title = "Acknowledgements"
        intent.putExtra("titlebar", title)
        startActivity(intent)
    }

    /**
     * Writes the new switch state to "error_logs", the same key onCreate reads with a default of
     * false.
     */
    private fun onSessionLogToggled(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            AppLogger.logDebug(tag, "Session logging enabled")
            PreferencesStore.put(preferences, "error_logs", true)
        } else {
            AppLogger.logDebug(tag, "Session logs disabled")
            PreferencesStore.put(preferences, "error_logs", false)
        }
    }

    private fun setupCustomActionBar() {
        AppLogger.logDebug(tag, "setCustomActionbar()")
        // The toolbar must be installed before supportActionBar is read, or it is null and the
        // whole block is skipped.
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(getString(R.string.navigation_settings))
            actionBar.setDisplayShowCustomEnabled(true)
        }
    }

    private fun setupViews() {
        preferences = PreferencesStore.getPreferences()
        binding.countryText.text = AppInfo.getAppVersion(this)

        binding.addressText.setOnClickListener { v -> openTermsOfService(v) }

        binding.phoneText.setOnClickListener { v -> openPrivacyPolicy(v) }

        binding.emailText.setOnClickListener { v -> openAcknowledgements(v) }

        // Opens an external web address in the same dialog activity, using the same extras as the
        // asset pages.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(
                    this@AboutActivity,
                    WebviewDialogActivity::class.java
                )
                val title = "acme"
                intent.putExtra("titlebar", title)
                val data = "https://www.acme.example"
                intent.putExtra("weburl", data)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The underline and colour are set after super, so they replace the default link
                // style.
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                val c = ContextCompat.getColor(
                    this@AboutActivity, R.color.TextColorShineBlue
                )
                ds.color = c
            }
        }

        val s = SpannableString("acme, inc")
        // The span covers the whole string from 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps
        // text added at either edge outside it.
        s.setSpan(clickableSpan, 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // expandTemplate puts s in place of the template's ^1 placeholder and keeps its span.
        val nameText = TextUtils.expandTemplate(
            resources.getString(R.string.about_text_description),
            s
        )
        binding.nameText.text = nameText
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpan.
        binding.nameText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setupViews and setupCustomActionBar touch its views.
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViews()
        setupCustomActionBar()

        AnalyticsLogger.logScreenVisit(this, "about_Screen")

        val logsEnabled = preferences.getBoolean("error_logs", false)
        // The saved value is set before the listener is attached, so restoring it writes nothing
        // and logs nothing.
        binding.toggleSwitch.isChecked = logsEnabled
        binding.toggleSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onSessionLogToggled(buttonView, isChecked) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up closes the screen; the result still comes from super.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
