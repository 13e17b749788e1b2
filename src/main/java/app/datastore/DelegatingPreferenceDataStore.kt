/*
 * Wraps another Preferences DataStore, passing reads straight through and, on each update, storing
 * the result of toPreferences() in place of the transform's own result, so a MutablePreferences
 * returned by a caller such as edit is not what the delegate saves.
 */
package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

class DelegatingPreferenceDataStore(
    private val delegate: DataStore<Preferences>
) : DataStore<Preferences> {
    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences {
        return delegate.updateData { preferencesIn ->
            val newPreferences = transform(preferencesIn)

            // Freeze the new Preferences before saving it

            newPreferences.toPreferences()
        }
    }

    override val data: Flow<Preferences>
        get() = delegate.data
}
