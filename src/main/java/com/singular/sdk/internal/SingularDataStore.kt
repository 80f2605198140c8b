/*
 * Keeps one store per name that answers typed reads from an in-memory Preferences snapshot and
 * mirrors each change to disk. The first read, or preload, builds the snapshot from DataStore,
 * migrating same-named SharedPreferences, and switches to SharedPreferences if that load throws.
 * Writes and removals swap in a new snapshot under the instance lock. They then persist either
 * through DataStore on a queue that runs one coroutine at a time, or straight into
 * SharedPreferences. Because the snapshot is swapped before persisting, reads see new values at
 * once, even while the disk write is pending or after it fails.
 */
package com.singular.sdk.internal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

/**
 * Lightweight async DataStore wrapper for persisting SDK state.
 * All writes are serialized through a single-parallelism dispatcher to prevent concurrent edits.
 * Reads use a synchronous in-memory cache loaded with runBlocking.
 */
class SingularDataStore private constructor(
    context: Context,
    private val name: String,
) {
    /**
     * Only the application context is kept, and it backs DataStore and every SharedPreferences
     * call.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Scope handed to DataStore and used by preload; SupervisorJob keeps one failed child from
     * cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * limitedParallelism(1) lets only one persistence coroutine run at a time, so DataStore edits
     * never overlap.
     */
    private val writeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * SharedPreferencesMigration with the same name imports existing legacy values on the first
     * DataStore read; the file is named after name too.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        migrations = listOf(SharedPreferencesMigration(appContext, name)),
        scope = scope,
        produceFile = { appContext.preferencesDataStoreFile(name) },
    )

    /**
     * Set to true when the DataStore fails to load. Writes then go to
     * [Context.getSharedPreferences] instead.
     */
    @Volatile
    private var usingLegacyPrefs = false

    /**
     * Snapshot every read uses; null until the first load, then replaced by a fresh copy on each
     * write or removal rather than mutated.
     */
    @Volatile
    private var cache: Preferences? = null

    /**
     * Reads the initial DataStore snapshot, falling back to the legacy
     * [Context.getSharedPreferences] backend if the DataStore itself fails.
     */
    private fun loadInitialSnapshot(): Preferences = try {
        // Blocks the calling thread until DataStore emits its first value, with any migration
        // already applied.
        runBlocking { dataStore.data.first() }.also { usingLegacyPrefs = false }
    } catch (e: Throwable) {
        logger.error("SingularDataStore init failed for '$name'; falling back to SharedPreferences", e)
        // The snapshot is loaded only once, so every later write and removal on this instance goes
        // to SharedPreferences.
        usingLegacyPrefs = true
        readLegacyPreferences(name)
    }

    /**
     * Returns the in-memory snapshot, loading it on first access.
     */
    private fun loadedCache(): Preferences = cache ?: synchronized(this) {
        // The second null check inside the lock stops two threads from both loading; cache is
        // volatile, so the unlocked first read sees a finished snapshot.
        cache ?: loadInitialSnapshot().also { cache = it }
    }

    /**
     * Copies SharedPreferences entries into a snapshot; if reading throws, an empty snapshot is
     * returned and every getter yields its default.
     */
    private fun readLegacyPreferences(name: String): Preferences = try {
        val prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
        mutablePreferencesOf().apply {
            for ((key, value) in prefs.all) {
                // Only String, Long, Int and Boolean become keys; other stored types such as Float
                // or string sets are left out of the snapshot.
                when (value) {
                    is String -> set(stringPreferencesKey(key), value)
                    is Long -> set(longPreferencesKey(key), value)
                    is Int -> set(intPreferencesKey(key), value)
                    is Boolean -> set(booleanPreferencesKey(key), value)
                }
            }
        }
    } catch (fallbackError: Throwable) {
        logger.error("Reading legacy SharedPreferences failed for '$name'", fallbackError)
        emptyPreferences()
    }

    private fun writeLegacyPreference(key: String, value: Any?) {
        try {
            val editor = appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            // Values of any other type match no branch, so the editor applies with no change.
            when (value) {
                is String -> editor.putString(key, value)
                is Long -> editor.putLong(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
            }
            // apply() queues the disk write and returns without reporting whether it succeeded.
            editor.apply()
        } catch (fallbackError: Throwable) {
            logger.error("SharedPreferences write failed for '$name'", fallbackError)
        }
    }

    /**
     * All names are removed through one editor and applied together.
     */
    private fun removeLegacyPreferences(keys: List<String>) {
        try {
            val editor = appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            for (key in keys) {
                editor.remove(key)
            }
            editor.apply()
        } catch (fallbackError: Throwable) {
            logger.error("SharedPreferences remove failed for '$name'", fallbackError)
        }
    }

    /**
     * Loads the snapshot on an IO coroutine so a later synchronous read need not block; any thrown
     * error is only logged.
     */
    fun preload() {
        scope.launch {
            try {
                loadedCache()
            } catch (e: Throwable) {
                logger.error("SingularDataStore preload failed for '$name'", e)
            }
        }
    }

    // --- Synchronous reads from cache ---

    fun getString(key: String, defaultValue: String?): String? =
        loadedCache()[stringPreferencesKey(key)] ?: defaultValue

    /**
     * After the first load, reads never touch disk; a missing key returns defaultValue.
     */
    fun getLong(key: String, defaultValue: Long): Long =
        loadedCache()[longPreferencesKey(key)] ?: defaultValue

    fun getInt(key: String, defaultValue: Int): Int =
        loadedCache()[intPreferencesKey(key)] ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        loadedCache()[booleanPreferencesKey(key)] ?: defaultValue

    /**
     * Returns true if any cached key has exactly this name, whatever its value type.
     */
    fun contains(key: String): Boolean = loadedCache().asMap().keys
        .any { it.name == key }

    // --- Asynchronous writes: update cache atomically, persist on serial dispatcher ---

    @Synchronized
    private fun <T> write(key: Preferences.Key<T>, value: T) {
        // Works on a copy, so a reader holding the old snapshot never sees a half-applied change.
        val prefs = loadedCache().toMutablePreferences()
        prefs[key] = value
        // The cache is updated before persisting, so later reads return the new value even if the
        // disk write then fails and is only logged.
        cache = prefs
        // This flag is settled by the first load, which loadedCache above has already done.
        if (usingLegacyPrefs) {
            writeLegacyPreference(key.name, value)
        } else writeScope.launch {
            try {
                // The edit touches only this key, leaving keys written by other queued edits
                // intact.
                dataStore.edit { prefs -> prefs[key] = value }
            } catch (e: Throwable) {
                logger.error("DataStore write failed", e)
            }
        }
    }

    fun putString(key: String, value: String) = write(stringPreferencesKey(key), value)

    fun putLong(key: String, value: Long) = write(longPreferencesKey(key), value)

    fun putInt(key: String, value: Int) = write(intPreferencesKey(key), value)

    fun putBoolean(key: String, value: Boolean) = write(booleanPreferencesKey(key), value)

    /**
     * Removes every cached key whose name equals [key], whatever its value type.
     */
    @Synchronized
    fun remove(key: String) {
        // Matching by name finds the key whatever typed put stored it.
        val keys = loadedCache().asMap().keys
            .filter { it.name == key }
        // Nothing matched, so neither the cache nor storage is touched.
        if (keys.isEmpty()) return

        // Same copy-then-swap as write, so readers see either the old or the new snapshot.
        val prefs = loadedCache().toMutablePreferences()
        keys.forEach { prefs.remove(it) }
        cache = prefs
        if (usingLegacyPrefs) {
            removeLegacyPreferences(keys.map { it.name })
        } else {
            writeScope.launch {
                try {
                    // Removes the keys found in the cache; a key present only on disk is not
                    // touched.
                    dataStore.edit { prefs ->
                        keys.forEach { prefs.remove(it) }
                    }
                } catch (e: Throwable) {
                    logger.error("DataStore remove failed", e)
                }
            }
        }
    }

    companion object {
        /**
         * DataStore allows only one active instance per file, so instances are shared per name for
         * the whole process.
         */
        private val instances = ConcurrentHashMap<String, SingularDataStore>()

        /**
         * Returns (or creates) a cached instance of [SingularDataStore] for the given [name].
         * Thread-safe. Only the first [context] used for a given [name] is retained.
         */
        @JvmStatic
        fun get(context: Context, name: String): SingularDataStore =
            instances[name] ?: synchronized(instances) {
                // getOrPut inside the lock runs the constructor at most once per name; once
                // created, the unlocked lookup above skips the lock.
                instances.getOrPut(name) { SingularDataStore(context, name) }
            }
    }
}
