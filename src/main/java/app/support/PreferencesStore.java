/*
 * Keeps one encrypted SharedPreferences file for the whole process, created on first use and
 * cached in an AtomicReference. clear() and any caller that needs the store go through
 * getPreferences(). put() and putTyped() choose the typed editor setter from the value's runtime
 * class. Every write uses apply(), which commits in memory at once and saves to disk
 * asynchronously.
 */
package app.support;

import android.content.SharedPreferences;

import com.welvonor.android.application.WelvonorApplication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.AtomicReference;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import kotlin.jvm.internal.Intrinsics;

public final class PreferencesStore {
     @NotNull
    public static final PreferencesStore INSTANCE;
    /**
     * Null until the first getPreferences() call stores the shared instance.
     */
    @NotNull
    private static final AtomicReference<SharedPreferences> preferencesRef;

    /**
     * Creates the store first if it does not exist yet, then removes every entry asynchronously.
     */
    public static void clear() {
        getPreferences().edit().clear().apply();
    }

    @NotNull
    public static SharedPreferences getPreferences() {
        // Two threads can both find the reference empty and each build an instance. The
        // compareAndSet below keeps the first instance stored, and the other thread returns that
        // one, so all callers share a single instance.
        SharedPreferences current = (SharedPreferences) preferencesRef.get();
        if (current == null) {
            WelvonorApplication.Companion companion = WelvonorApplication.Companion;
            MasterKey masterKey;
            SharedPreferences newPreferences;
            try {
            masterKey = (new MasterKey.Builder(companion.getAppContext()))
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            Intrinsics.checkNotNullExpressionValue(masterKey, "build(...)");
            // Key names use AES256_SIV, which is deterministic, so the same key name always
            // encrypts to the same stored name and can be looked up. Values use AES256_GCM.
            newPreferences = EncryptedSharedPreferences.create(companion.getAppContext(), "welvonor_ref", masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Intrinsics.checkNotNullExpressionValue(newPreferences, "create(...)");
            } catch (java.security.GeneralSecurityException | java.io.IOException e) {
                // Keystore or file errors are wrapped in an unchecked exception. There is no
                // fallback to unencrypted preferences.
                throw new IllegalStateException(e);
            }
            return preferencesRef.compareAndSet(null, newPreferences) ? newPreferences : preferencesRef.get();
        } else {
            return current;
        }
    }

    /**
     * Only delegates to putTyped(), so its behaviour for each value type is the same.
     */
    public static void put(@NotNull SharedPreferences preferences, @NotNull String s, @Nullable Object any) {
        Intrinsics.checkNotNullParameter(preferences, "<this>");
        Intrinsics.checkNotNullParameter(s, "s");
        putTyped(preferences, s, any);
    }

    /**
     * Dispatches on the value's runtime class: Integer 5 uses putInt, 5L uses putLong, true uses
     * putBoolean, and 1.5f uses putFloat. Any other type, such as Double 1.5, throws
     * UnsupportedOperationException.
     */
    public static void putTyped(@NotNull SharedPreferences preferences, @NotNull String key, @Nullable Object value) {
        Intrinsics.checkNotNullParameter(preferences, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences.Editor editor;
        // A null value shares the String branch. putString with null removes the key.
        if (value != null && !(value instanceof String)) {
            if (value instanceof Integer) {
                editor = preferences.edit();
                Intrinsics.checkNotNull(editor);
                editor.putInt(key, ((Number) value).intValue());
                editor.apply();
            } else if (value instanceof Boolean) {
                editor = preferences.edit();
                Intrinsics.checkNotNull(editor);
                editor.putBoolean(key, ((Boolean) value).booleanValue());
                editor.apply();
            } else if (value instanceof Float) {
                editor = preferences.edit();
                Intrinsics.checkNotNull(editor);
                editor.putFloat(key, ((Number) value).floatValue());
                editor.apply();
            } else {
                if (!(value instanceof Long)) {
                    throw new UnsupportedOperationException("Not yet implemented");
                }

                editor = preferences.edit();
                Intrinsics.checkNotNull(editor);
                editor.putLong(key, ((Number) value).longValue());
                editor.apply();
            }
        } else {
            editor = preferences.edit();
            Intrinsics.checkNotNull(editor);
            editor.putString(key, (String) value);
            editor.apply();
        }

    }

     private  PreferencesStore() {
    }

    static {

        // Runs once when the class loads, so the reference exists before any static method can use
        // it.
        AtomicReference<SharedPreferences> AtomicRef;
        AtomicRef = new AtomicReference<>();
        INSTANCE = new PreferencesStore();
        preferencesRef = AtomicRef;
    }
}
