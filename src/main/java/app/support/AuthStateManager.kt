/*
 * Holds the app's single AppAuth AuthState, lazily loaded from shared preferences on the first
 * read of state and then served from an in-memory atomic cache. The two response handlers mutate
 * that shared state in place, write it back as JSON with a synchronous commit and re-cache it.
 * clear empties the cache so the next read reloads from preferences.
 */
package app.support

import android.annotation.SuppressLint
import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicReference
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenResponse
import org.json.JSONException

/**
 * Manages reads and writes of the [AuthState]
 */
object AuthStateManager {

    private var prefs: SharedPreferences = PreferencesStore.getPreferences()
    /**
     * Null means not loaded yet or cleared, and state then reloads from prefs.
     */
    private val cachedState = AtomicReference<AuthState?>()
    @JvmField val instance = this


    @Synchronized
    private fun loadState(): AuthState {
        val currentState: String
        return try {
            currentState = prefs.getString(AppConfig().authStateKey, "")!!
            // A missing key reads as an empty string and gives a fresh AuthState, as does
            // unparsable JSON below.
            if (currentState.isEmpty()) {
                AuthState()
            } else {
                AuthState.jsonDeserialize(currentState)
            }
        } catch (e: JSONException) {
            AuthState()
        }
    }

    private fun updateState(state: AuthState): AuthState {
        // Persisting first means a failed commit throws before the cache changes.
        persistState(state)
        cachedState.set(state)
        return state
    }

    @Synchronized
    @SuppressLint("ApplySharedPref")
    private fun persistState(state: AuthState?) {
        val editor = prefs.edit()
        if (state == null) {
            editor.remove(AppConfig().authStateKey)
        } else {
            editor.putString(AppConfig().authStateKey, state.jsonSerializeString())
        }
        check(editor.commit()) { "Failed to write state to shared prefs" }
    }

    fun clear() {
        cachedState.set(null)
        PreferencesStore.put(prefs, AppConfig().authStateKey, null)
    }

    val state: AuthState
        get() {
            if (cachedState.get() != null) {
                return cachedState.get()!!
            }

            val freshState = loadState()
            // If another thread cached a state after the null check, its instance wins and this
            // load is discarded, so callers share one object.
            return if (cachedState.compareAndSet(null, freshState)) {
                freshState
            } else {
                cachedState.get()!!
            }
        }

    fun handleAuthorizationResponse(
        authorizationResponse: AuthorizationResponse?,
        error: AuthorizationException?
    ): AuthState {
        val current = state
        current.update(authorizationResponse, error)
        return updateState(current)
    }

    fun handleTokenResponse(
        tokenResponse: TokenResponse,
        ex: AuthorizationException?
    ): AuthState {
        val current = state
        current.update(tokenResponse, ex)
        return updateState(current)
    }

}
