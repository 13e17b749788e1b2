/*
 * Lets the user choose a sign-in provider: the default one, a saved one, or one found by searching
 * with an email address. onCreate inflates the binding, restores any saved provider from AppInfo
 * and wires the keyboard search action to getProvider. The search runs asynchronously through
 * Retrofit, and its first result fills realm and provider and switches the layout to show a custom
 * provider button. The two click handlers write realm and provider to AppInfo before starting the
 * authorization activity, so AppInfo is the state shared with the next screen.
 */
package com.welvonor.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.welvonor.android.R
import com.welvonor.android.models.Provider
import app.databinding.LoginFormBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppInfo
import app.support.AppLogger

class ProviderSelectionActivity : WelvonorBaseActivity() {
    /**
     * Assigned in onCreate, so every helper that reads it needs onCreate to have run first.
     */
    private lateinit var binding: LoginFormBinding
    private val tag = ProviderSelectionActivity::class.java.name
    /**
     * realm and provider start empty and are filled by loadSavedProvider or applyProviderList;
     * customProviderBtnClick reads both.
     */
    private var realm = ""
    private var provider = ""

    /**
     * Selected gives white text on the filled magenta background; unselected gives magenta text on
     * the white background with the purple border.
     */
    private fun setButtonSelected(isSelected: Boolean, button: AppCompatButton) {
        if (isSelected) {
            button.background = null
            button.background =
                AppCompatResources.getDrawable(this, R.drawable.backgrounds_purple_magenta_rectangle_corners)
            button.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            button.background = null
            button.background =
                AppCompatResources.getDrawable(this, R.drawable.backgrounds_white_rectangle_purple_border)
            button.setTextColor(ContextCompat.getColor(this, R.color.purple_magenta))
        }
    }

    private fun setupEditorAction() {
        // Returning true consumes the search action; any other action returns false and is left to
        // the default handling.
        binding.inputField.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getProvider(view)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus is null when no view has focus, so a new unattached View stands in to
        // supply the window token.
        var view: View? = currentFocus
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // The up button shows a close icon, and onOptionsItemSelected finishes the activity
            // when it is pressed.
            setHomeAsUpIndicator(R.drawable.backgrounds_close_white)
            setDisplayShowTitleEnabled(true)
            setTitle("")
        }
    }

    private fun loadSavedProvider() {
        provider = AppInfo.getSsoProvider()
        if (provider.isNotEmpty()) {
            // The comparison is case-sensitive because ignoreCase is false. A saved name that
            // differs from the default string restores the realm and shows the custom button. An
            // empty name, or one equal to the default, only focuses the default button.
            if (!provider.equals(getString(R.string.welvonor), false)) {
                realm = AppInfo.getSsoRealm()
                showProviderSelected(provider)
            } else {
                binding.defaultProviderBtn.requestFocus()
            }
        } else {
            binding.defaultProviderBtn.requestFocus()
        }
    }

    /**
     * Only index 0 is used: with two providers returned, provider and realm come from the first
     * and the second is ignored. An empty list shows the search form again.
     */
    private fun applyProviderList(providerList: List<Provider>) {
        if (providerList.isNotEmpty()) {
            provider = providerList[0].provider
            realm = providerList[0].realm
            showProviderSelected(provider)
        } else {
            showNoProviderState()
        }
    }

    private fun showNoProviderState() {
        binding.apply {
            altButton.visibility = VISIBLE
            fieldContainer.visibility = GONE
            formContainer.visibility = VISIBLE
            customProviderBtn.visibility = GONE
            titleLabel.visibility = VISIBLE
        }
        setButtonSelected(false, binding.defaultProviderBtn)
    }

    /**
     * The custom button's label is built from a format string with the provider name, and the
     * search form is hidden.
     */
    private fun showProviderSelected(provider: String) {
        binding.apply {
            altButton.visibility = GONE
            fieldContainer.visibility = VISIBLE
            formContainer.visibility = GONE
            customProviderBtn.visibility = VISIBLE
            titleLabel.visibility = GONE
            customProviderBtn.text = getString(R.string.welvonor_login, provider)
        }
        setButtonSelected(true, binding.defaultProviderBtn)
        setButtonSelected(false, binding.customProviderBtn)
        // Focus moves to the custom button so the user can confirm the provider straight away.
        binding.customProviderBtn.requestFocus()
    }

    fun customProviderBtnClick(@Suppress("UNUSED_PARAMETER") view: View) {
        AppInfo.setSsoRealm(realm)
        AppInfo.setSsoProvider(provider)

        startActivity(Intent(this, AppAuthAuthorizationActivity::class.java))
    }

    fun defaultProviderBtnClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The default path takes the environment name as the realm and the default provider string
        // as the provider.
        AppInfo.setSsoRealm(AppInfo.getEnvironmentName())
        AppInfo.setSsoProvider(getString(R.string.welvonor))
        startActivity(Intent(this, AppAuthAuthorizationActivity::class.java))
    }

    fun getProvider(@Suppress("UNUSED_PARAMETER") view: View) {
        hideKeyboard()
        binding.titleLabel.visibility = View.GONE
        // Only a zero-length string is rejected, so input made of spaces still sends a request.
        val emailAddress: String = binding.inputLayout.editText?.text.toString()
        if (emailAddress.isEmpty()) {
            val msg = getString(R.string.email_address_is_empty)
            showShortSnackbar(msg)
            return
        } else {
            // The loading bar stays visible until one of the two callbacks hides it.
            binding.loadingBar.visibility = View.VISIBLE
        }
        // A new Retrofit service is built for every search.
        val apiService = ApiServiceFactory.createGatewayRetrofit().create(BackendApi::class.java)
        val call: Call<List<Provider>> = apiService.searchRealms(emailAddress)
        // The request runs in the background, and Retrofit on Android delivers these callbacks on
        // the main thread, so they can update views directly.
        call.enqueue(object : Callback<List<Provider>> {
            override fun onResponse(
                call: Call<List<Provider>>,
                response: Response<List<Provider>>,
            ) {
                // A null body, such as from an error status, leaves the layout as it was, and only
                // the loading bar is hidden.
                response.body()?.let { applyProviderList(it) }
                binding.loadingBar.visibility = View.GONE
            }

            override fun onFailure(call: Call<List<Provider>>, t: Throwable) {
                AppLogger.logError(tag, "getProvider() :: onFailure = " + t.message)
                binding.loadingBar.visibility = View.GONE
                // INVISIBLE hides the custom button but keeps its space in the layout, and the
                // title shows again.
                binding.customProviderBtn.visibility = View.INVISIBLE
                binding.titleLabel.visibility = View.VISIBLE
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupToolbar and loadSavedProvider, since both read it.
        binding = LoginFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        loadSavedProvider()
        setupEditorAction()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the search form again without clearing realm or provider, so customProviderBtnClick
     * would still use the earlier selection.
     */
    fun showCustomProviderLayout(@Suppress("UNUSED_PARAMETER") view: View) {
        binding.apply {
            altButton.visibility = VISIBLE
            fieldContainer.visibility = GONE
            customProviderBtn.visibility = GONE
            formContainer.visibility = VISIBLE
        }
        setButtonSelected(false, binding.defaultProviderBtn)
    }
}
