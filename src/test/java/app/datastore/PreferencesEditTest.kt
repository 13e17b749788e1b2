/*
 * Checks that DelegatingPreferenceDataStore.edit applies its block to the preferences held by the
 * wrapped DataStore, returns the result, and saves it in a form that cannot be changed afterwards.
 * MemoryStore keeps whatever updateData returns, so memory.stored is what a persisted store would
 * hold.
 */
package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PreferencesEditTest {
    /** Keeps whatever updateData produces, as a file-backed store would. */
    private class MemoryStore : DataStore<Preferences> {
        var stored: Preferences = emptyPreferences()
        /**
         * The flow body runs again for each collector, so data.first() reads stored as it is after
         * the latest update.
         */
        override val data = flow { emit(stored) }
        override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences) =
            transform(stored).also { stored = it }
    }

    @Test
    fun editsAreSavedFrozen(): Unit = runBlocking {
        val memory = MemoryStore()
        val store = DelegatingPreferenceDataStore(memory)
        val count = intPreferencesKey("count")
        val name = stringPreferencesKey("name")
        store.edit { it[count] = 1; it[name] = "a" }
        // This edit reads the count of 1 written by the first edit, writes 2 and removes name. The
        // returned preferences must equal what the store now holds.
        val after = store.edit { it[count] = it[count]!! + 1; it.remove(name) }
        assertEquals(2, after[count])
        assertEquals(null, store.data.first()[name])
        assertEquals(after, memory.stored)
        // what was saved can no longer be changed behind the store's back
        assertThrows(IllegalStateException::class.java) { (memory.stored as MutablePreferences)[count] = 9 }
    }
}
