/*
 * Runs the signed-in dashboard, where three rows open the live translation, contacts and
 * presentation screens. A hidden bottom sheet lists languages for choosing the user's language,
 * and the toolbar menu opens settings. onCreate inflates the binding, then initViews loads
 * preferences and builds the language list before any listeners are attached. After
 * authentication, the registered callback asks for an ID token and fetches accounts into
 * AccountCache. onResume re-reads the stored language, so the status text always matches the saved
 * choice when the screen returns.
 */
package com.welvonor.android.activities

import adapters.StringListAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import app.databinding.ProfileBinding
import app.language.AccountCache
import app.language.LanguageManager
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.speech.AuthorizedActivity
import app.support.AppConfig
import app.support.AppLogger
import app.support.PreferencesStore
import app.support.AppInfo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.database.Accounts
import com.welvonor.android.models.DataResults
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardActivity : AuthorizedActivity() {
    private val tag = DashboardActivity::class.java.simpleName
    private lateinit var binding: ProfileBinding
    /**
     * Assigned only in setupLanguageList; collapseLanguageSheet and onLanguageSelection throw if
     * they run before initViews has set it.
     */
    private lateinit var behavior: BottomSheetBehavior<ConstraintLayout>

    /**
     * Set in initViews; fetchAccounts reads it with !!, so it must not run before initViews.
     */
    private var preferences: SharedPreferences? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Names shown in the sheet; the click handler turns a clicked position into a code through
     * getLanguageIdIndexMap, not through this list.
     */
    private var languages: ArrayList<String> = arrayListOf()
    /**
     * Builds an authenticated client for the token and calls getAccounts with the arguments 1 and
     * 100. A response that handleUnauthorized accepts replaces the cached accounts with the body's
     * entities, and a null body leaves the cache unchanged. A network failure shows the generic
     * error dialog.
     */
    private fun fetchAccounts(authKey: String) {
        val retrofit = ApiServiceFactory.createAuthenticatedRetrofit(authKey)
        val api = retrofit.create(BackendApi::class.java)
        val call = api.getAccounts(1,100)

        AppLogger.logDebug(tag, "getAccounts() ::  call request : ${call.request()}")
        val userKey = AppConfig().defaultPrefEnKey
        // Logs the value stored under the default key, or an empty string if none is stored.
        AppLogger.logDebug(tag, "Data sent to server : " + (preferences!!.getString(userKey, "") as String))
        call.enqueue(object : Callback<DataResults<Accounts>?> {
            override fun onFailure(call: Call<DataResults<Accounts>?>, t: Throwable) {
                AppLogger.logDebug(tag, "Failed to get response from server")
                showDialog(this@DashboardActivity, getString(R.string.unknown_error))
                call.cancel()
            }

            override fun onResponse(
                call: Call<DataResults<Accounts>?>,
                response: Response<DataResults<Accounts>?>
            ) {
                // A false result skips the cache update entirely, whatever the body holds.
                if (handleUnauthorized(this@DashboardActivity, response.code())) {
                    val results = response.body()
                    if(results != null) {
                        AccountCache.instance.setAccounts(results.entities.toMutableList())
                    }
                }
            }
        })
    }

    /**
     * The token arrives asynchronously; a non-null token leads to fetchAccounts, while a null one
     * only shows a snackbar and logs an error, so no accounts are loaded.
     */
    private fun loadAccountsFromServer() {
        AppLogger.logDebug(tag, "getAccountsFromServer")
        AppInfo.requestIdToken(authService) {
            authKey : String? ->
            if (authKey != null) {
                fetchAccounts(authKey)
            } else {
                showShortSnackbar(getString(R.string.app_name))
                AppLogger.logError(tag, "Authorization error: token is null")
            }
        }
    }

    private fun openContacts() {
        AppLogger.logDebug(tag, "onCallClick()")
        val intent = Intent(this@DashboardActivity, ContactsActivity::class.java)
        startActivity(intent)
    }

    private fun openLiveTranslate() {
        AppLogger.logDebug(tag, "onLiveTranslateClick")
        val intent = Intent(this@DashboardActivity, LiveTranslateActivity::class.java)
        // Unlike the contacts and presentation screens, this one is started with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun openPresent() {
        AppLogger.logDebug(tag, "onPresentClick()")
        val intent = Intent(this@DashboardActivity, PresentAppLoggedInActivity::class.java)
        startActivity(intent)
    }



    /**
     * Needs binding to be inflated first, because the sheet behaviour comes from
     * binding.summary.root. Tapping a row saves the code at that position, updates the status text
     * and hides the sheet. For example, tapping position 2 looks up getLanguageIdIndexMap()[2] and
     * stores that code.
     */
    private fun setupLanguageList(recyclerView: RecyclerView?) {
        behavior = BottomSheetBehavior.from(binding.summary.root)
        languages = LanguageManager.getVisibleLanguageNames()
        // With a null recyclerView the list gets no layout manager or adapter, but the sheet
        // behaviour is still set up below.
        recyclerView?.layoutManager = LinearLayoutManager(this)

        recyclerView?.adapter = StringListAdapter(languages,
            this)
            { _, position ->
                val selectedLanguageCode = (LanguageManager.getLanguageIdIndexMap())[position]
                AppLogger.logDebug(tag, "Selected language code is '$selectedLanguageCode'")
                LanguageManager.setUserLanguage(preferences, selectedLanguageCode)
                val selectedLanguage = LanguageManager.getLanguageName(selectedLanguageCode)
                AppLogger.logDebug(tag, "Selected language name is $selectedLanguage")
                binding.statusText.text = formatDisplayName(selectedLanguage)
                collapseLanguageSheet()
            }

        // A peek height of 0 together with STATE_HIDDEN keeps the sheet fully off-screen until
        // onLanguageSelection expands it.
        behavior.setPeekHeight(0)
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.colored_back_arrow)
            // An empty title leaves only the custom back arrow showing in the toolbar.
            it.title = ""
        }
    }

    private fun setListeners() {
        // The sheet's own language button hides the sheet without changing the saved language.
        binding.summary.languageButton.setOnClickListener {
            collapseLanguageSheet()
        }

        binding.rowOne.setOnClickListener {
            openLiveTranslate()
        }


        binding.rowTwo.setOnClickListener {
            openContacts()
        }

        binding.rowThree.setOnClickListener {
            openPresent()
        }
    }

    /**
     * isHideable is set before STATE_HIDDEN is requested, because a sheet that is not hideable
     * cannot enter the hidden state.
     */
    fun collapseLanguageSheet() {
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun initViews() {
        AppLogger.logDebug(tag, "init()")
        AnalyticsLogger.logScreenVisit(this, "dashboard")
        // The safe cast leaves recyclerView null if the view is missing or is not a RecyclerView.
        recyclerView = findViewById<View>(R.id.recyclerView) as? RecyclerView
        preferences = PreferencesStore.getPreferences()
        setupLanguageList(recyclerView)
        setListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logDebug(tag, "onCreate()")
        binding = ProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
        setupToolbar()
        // The callback is registered before onResume runs the token check, so it is in place when
        // authentication completes.
        setAuthCallback {
            loadAccountsFromServer()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.profile_menu, menu)
        return true
    }

    /**
     * Scrolls the list so the current language sits at the top, then expands the sheet. A name
     * missing from the index map falls back to position 0. The cast needs the LinearLayoutManager
     * installed by setupLanguageList.
     */
    fun onLanguageSelection(view: View) {
        AppLogger.logDebug(tag, "onLanguageSelection()")

        // Select current user language before opening
        val languageName = LanguageManager.getUserLanguageName(preferences)
        val position = LanguageManager.getLanguageIndexMap()[languageName] ?: 0
        val layoutManager = recyclerView?.layoutManager

        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Only the settings item is handled here, and it passes is_dashboard as true; every item,
        // settings included, still goes to the superclass, whose result is returned.
        if (itemId == R.id.action_settings) {
            val intent = Intent(this@DashboardActivity, SettingsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("is_dashboard", true)
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logDebug(tag,"onResume () ")
        val selectedLanguage = LanguageManager.getUserLanguageName(preferences)
        binding.statusText.text = formatDisplayName(selectedLanguage)
    }

    fun viewTheTutorial(view: View) {
        val intent = Intent(this@DashboardActivity, FirstTimeUserExperience::class.java)
        startActivity(intent)
    }
}
