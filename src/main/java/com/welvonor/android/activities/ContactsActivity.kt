/*
 * Shows the user's contacts in a searchable list and lets them add a contact by email. On every
 * resume, the list is first filled from ContactCache and then refreshed from the backend once an
 * ID token is obtained; a successful reply replaces both the shared contacts list and the cache.
 * Search filters by email without touching the full list, and collapsing the search view restores
 * it. Adding a contact validates the email, requests a token, posts the request and appends the
 * returned contact to the list and cache. The progress bar is shown during requests and hidden on
 * failure, on a missing token, or once a reply passes handleUnauthorized.
 */
package com.welvonor.android.activities

import adapters.ContactsAdapter
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import app.dialog.callback.InputDialogCallback
import app.databinding.CoordinatorRecyclerBinding
import app.dialog.InputDialog
import app.language.ContactCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.speech.AuthorizedActivity
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.JsonHelper
import app.support.PreferencesStore
import com.welvonor.android.R
import com.welvonor.android.apiRequests.AddContactRequest
import com.welvonor.android.apiResponses.ContactsResponse
import com.welvonor.android.database.Contacts
import com.welvonor.android.models.DataResults
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class ContactsActivity : AuthorizedActivity(), InputDialogCallback, SearchView.OnQueryTextListener {

    private val tag = ContactsActivity::class.java.simpleName
    private lateinit var binding: CoordinatorRecyclerBinding
    /**
     * The full, unfiltered list. The adapter is built on this same list, and search results are
     * only pushed to the adapter, so this list always keeps every loaded contact.
     */
    private val contacts: MutableList<Contacts> = ArrayList()
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ContactsAdapter
    private lateinit var addContactDialog: InputDialog
    private lateinit var searchView: SearchView
    private var preferences: SharedPreferences? = null
    private lateinit var progressBar: ProgressBar
    /**
     * Guards the search analytics event so it is logged at most once per activity instance,
     * however many times the query changes.
     */
    private var hasTrackedSearch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CoordinatorRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppLogger.instance.logDebug(tag, "onCreate()")

        initViews()
        setUpActionBar()
    }

    private fun setUpActionBar() {
        AppLogger.instance.logDebug(tag, "setCustomActionbar()")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.title = getString(R.string.title_activity_contacts)
            it.setHomeButtonEnabled(true)
        }
    }

    /**
     * Must run before onResume, because readLocalContacts uses the lateinit adapter and the
     * progress bar set here; onCreate calls it ahead of that.
     */
    fun initViews() {
        AppLogger.instance.logDebug(tag, "init()")
        AnalyticsLogger.logScreenVisit(this, "contacts_screen")
        preferences = PreferencesStore.getPreferences()
        progressBar = binding.progressBar
        recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ContactsAdapter(this, contacts, authService)
        recyclerView.adapter = adapter
    }

    /**
     * Called by InputDialog when the user backs out; it relies on addContactDialog having been
     * assigned when the add action was tapped.
     */
    override fun cancel() {
        addContactDialog.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_contacts, menu)
        val searchItems = menu!!.findItem(R.id.action_search)
        doSearch(searchItems)
        return true
    }

    /**
     * Wires the search action so typing filters the list through onQueryTextChange, and closing
     * the search view puts the full list back.
     */
    private fun doSearch(searchItems: MenuItem) {
        AppLogger.instance.logDebug(tag, "doSearch()")
        searchView = searchItems.actionView as SearchView
        searchView.queryHint = getString(R.string.text_search)
        searchView.setOnQueryTextListener(this)
        searchItems.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Restores the complete contacts list after the search filter leaves the adapter
            // holding a subset.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                adapter.updateItems(contacts)
                return true
            }
        })
    }

    /**
     * Runs on every keystroke. Returning false leaves the SearchView's default behaviour in place.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        val list = filterContacts(contacts, newText)
        adapter.updateItems(list)
        return false
    }

    /**
     * Submitting does nothing extra, since the list is already filtered as the user types.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    private fun filterContacts(list: List<Contacts>, newText: String?): List<Contacts> {
        val newTextInLower = newText?.lowercase(Locale.ROOT)
        
        // Track contacts search event (only once)
        if (!hasTrackedSearch) {
            AnalyticsLogger.logScreenVisit(this, "contacts_searched")
            hasTrackedSearch = true
        }
        
        return list.filter {
            val name = it.email.lowercase(Locale.ROOT)
            newTextInLower == null || name.contains(newTextInLower)
        }
    }

    /**
     * Reloads on each return to the screen, so a contact added elsewhere or cleared on the server
     * shows up without restarting the activity.
     */
    override fun onResume() {
        super.onResume()
        readLocalContacts()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_add -> {
                // A new dialog is made on each tap. submit and cancel dismiss it
                // through this lateinit field, so they depend on it being assigned here first.
                addContactDialog = InputDialog(this@ContactsActivity, this)
                addContactDialog.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On an invalid email the dialog stays open and only a snackbar is shown, so the user can
     * correct the input. On a valid one, the dialog closes before the token request starts.
     */
    override fun submit(email: String) {
        AppLogger.instance.logDebug(tag, "onAddBtnClick()")
        if (validateEmail(email)) {
            addContactDialog.dismiss()
            showProgress()
            AnalyticsLogger.logScreenVisit(this@ContactsActivity, "contacts_added")
            AppInfo.instance.requestIdToken(authService) { token ->
                if (token != null) {
                    addContact(token, email)
                } else {
                    hideProgress()
                    showShortSnackbar(getString(R.string.error_authorize))
                    AppLogger.instance.logError(tag, "Authorization state manager did not return a token.")
                }
            }
        } else {
            AppLogger.instance.logDebug(tag, "onAddBtnClick() :: not valid email")
            showShortSnackbar(getString(R.string.error_email))
        }
    }

    private fun validateEmail(text: CharSequence): Boolean = !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    /**
     * Shows the cached contacts at once, then calls loadContacts, whose server reply replaces
     * them.
     */
    private fun readLocalContacts() {
        AppLogger.instance.logDebug(tag, "readContacts() :: reading contacts from local")
        contacts.clear()
        contacts.addAll(ContactCache.instance.getContacts())
        adapter.notifyDataSetChanged()
        adapter.setItems(contacts)

        AppLogger.instance.logDebug(tag, "readcontacts()")
        loadContacts()
    }

    private fun addContact(token: String, email: String) {

        // Builds a client that sends the given token, so the request is made as the signed-in
        // user.
        val service = ApiServiceFactory.createAuthenticatedRetrofit(token).create(BackendApi::class.java)
        val addContactRequest = AddContactRequest()
        // The user id is read from the preferences loaded in initViews.
        val pref = preferences!!.getString(AppConfig.accessors.welvonorIdKey, "") as String
        addContactRequest.userId = pref
        addContactRequest.email = email
        val call = service.addContact(addContactRequest)
        AppLogger.instance.logDebug(tag, call.request().toString())
        AppLogger.instance.logDebug(tag, "Data sent to server : " + JsonHelper.create().toJson(addContactRequest))
        call.enqueue(object : Callback<DataResults<Contacts>> {
            override fun onFailure(call: Call<DataResults<Contacts>>, t: Throwable) {
                AppLogger.instance.logDebug(tag, "readcontacts() :: Failed to get response from server : " + t.message)
                call.cancel()
                hideProgress()
            }

            override fun onResponse(call: Call<DataResults<Contacts>>, response: Response<DataResults<Contacts>>) {
                // The reply is processed, and the progress bar hidden, only when
                // handleUnauthorized returns true.
                if (handleUnauthorized(this@ContactsActivity, response.code())) {
                    val results: DataResults<Contacts>? = response.body()
                    if (results != null && results.successful) {
                        // A successful reply that carries a contact updates both the cache and the
                        // full list. A successful reply without one is passed to showApiError with
                        // the server's result and status code.
                        results.entity?.let {
                            ContactCache.instance.upsertContact(it)
                            contacts.add(it)
                            adapter.notifyDataSetChanged()
                        } ?: showApiError(results.result, results.statusCode, response.code())
                    } else {
                        AppLogger.instance.logDebug(tag, "readcontacts() :: failed to get response")
                        // Covers both a missing body and a body whose successful flag is false.
                        handleError(response)
                    }
                    hideProgress()
                }
            }
        })
    }

    /**
     * Starts the server refresh. The progress bar stays visible until fetchContacts gets a reply,
     * the call fails, or no token is returned.
     */
    fun loadContacts() {
        showProgress()
        AppLogger.instance.logDebug(tag, "readContacts from server")
        AppInfo.instance.requestIdToken(authService) { token ->
            if (token != null) {
                fetchContacts(token)
            } else {
                hideProgress()
                this@ContactsActivity.showShortSnackbar(getString(R.string.error_authorize))
                AppLogger.instance.logError(tag, "Authorization error: token is null")
            }
        }
    }

    /**
     * Fetches the user's full contact list with the given token and makes the reply the new state
     * of both the screen and ContactCache.
     */
    private fun fetchContacts(token: String) {
        val call = ApiServiceFactory.createAuthenticatedRetrofit(token)
            .create(BackendApi::class.java)
            .contacts
        AppLogger.instance.logDebug(tag, call.request().toString())

        call.enqueue(object : Callback<DataResults<ContactsResponse>> {
            override fun onFailure(call: Call<DataResults<ContactsResponse>>, t: Throwable) {
                AppLogger.instance.logDebug(tag, "Failed to get response from server : " + t.message)
                hideProgress()
                call.cancel()
            }

            override fun onResponse(
                call: Call<DataResults<ContactsResponse>>,
                response: Response<DataResults<ContactsResponse>>
            ) {
                if (handleUnauthorized(this@ContactsActivity, response.code())) {
                    val results = response.body()
                    if (results != null && results.successful) {
                        // A successful reply with an entity replaces the list and the cache. A
                        // successful reply without one means the user has no contacts, so both are
                        // emptied rather than keeping stale entries.
                        results.entity?.let {
                            contacts.clear()
                            contacts.addAll(it.contactList)
                            ContactCache.instance.setContacts(it.contactList)
                            adapter.notifyDataSetChanged()
                            adapter.setItems(contacts)
                            AppLogger.instance.logDebug(tag, "readcontacts() :: saved contacts")
                        } ?: run {
                            AppLogger.instance.logDebug(tag, "readcontacts() :: no contacts for the user")
                            contacts.clear()
                            ContactCache.instance.clearContacts()
                            adapter.notifyDataSetChanged()
                            adapter.setItems(contacts)
                        }
                    } else {
                        // When there is no body to read, showApiError gets a null result and a
                        // status of 0, along with the HTTP code.
                        results?.let {
                            showApiError(it.result, it.statusCode, response.code())
                        } ?: showApiError(null, 0, response.code())
                        AppLogger.instance.logDebug(tag, "readcontacts() :: failed to get response")
                    }
                    hideProgress()
                }
            }
        })
    }

    fun showMessage(msg: String) {
        showShortSnackbar(msg)
    }

    private fun dismissDialog(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    /**
     * Builds a modal error dialog in the app's dialog style; its OK button only dismisses it.
     */
    fun showErrorDialog(msg: String) {
        val dialog = AlertDialog.Builder(this@ContactsActivity, R.style.AppDialogStyle)
        dialog.setTitle(getString(R.string.error_title))
            .setMessage(msg)
            .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int -> this@ContactsActivity.dismissDialog(dialogInterface, i) }
        dialog.show()
    }

    /**
     * Shared by both request paths, so overlapping add and load requests use the same single
     * indicator.
     */
    fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }
}
