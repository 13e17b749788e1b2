/*
 * Lets callers change preferences in place: updateData supplies the current values, which are
 * copied with toMutablePreferences, changed by transform and returned as the new data.
 */
package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend inline fun DataStore<Preferences>.edit(
    crossinline transform: suspend (MutablePreferences) -> Unit
): Preferences {
    return this.updateData {
        it.toMutablePreferences().apply {
            transform(this)
        }
    }
}
