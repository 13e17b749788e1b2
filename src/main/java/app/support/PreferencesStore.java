package app.support;

import android.content.SharedPreferences;

import com.welvonor.android.application.WelvonorApplication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.AtomicReference;

import y3.m_2;

public final class PreferencesStore {
     @NotNull
    public static final PreferencesStore INSTANCE;
    @NotNull
    private static final AtomicReference<SharedPreferences> preferencesRef;

    /**
     * apply writes asynchronously. The in-memory state is empty at once, but the file is written
     * later.
     */
    public final void clear() {
        this.getPreferences().edit().clear().apply();
    }

    @NotNull
    public final SharedPreferences getPreferences() {
        // Initialization is lazy. Two threads may both build preferences, but compareAndSet keeps
        // the first one stored, so every caller gets the same instance.
        SharedPreferences current = (SharedPreferences) preferencesRef.get();
        if (current == null) {
            WelvonorApplication.Companion companion = WelvonorApplication.Companion;
            androidx.security.crypto.b_2 masterKey = (new androidx.security.crypto.b_2.b_3(companion.getAppContext()))
                    .b(androidx.security.crypto.b_2.c_2.AES256_GCM).a();
            m_2.e(masterKey, "build(...)");
            // The file name and encryption schemes select the stored data. Changing the name
            // points at a different file, so earlier values are not found.
            SharedPreferences newPreferences = androidx.security.crypto.a_2.a(companion.getAppContext(), "welvonor_ref", masterKey,
                    androidx.security.crypto.a_2.d_2.AES256_SIV, androidx.security.crypto.a_2.e_2.AES256_GCM);
            m_2.e(newPreferences, "create(...)");
            return preferencesRef.compareAndSet(null, newPreferences) ? newPreferences : preferencesRef.get();
        } else {
            return current;
        }
    }

    public final void put(@NotNull SharedPreferences preferences, @NotNull String s, @Nullable Object any) {
        m_2.f(preferences, "<this>");
        m_2.f(s, "s");
        this.putTyped(preferences, s, any);
    }

    public final void putTyped(@NotNull SharedPreferences preferences, @NotNull String key, @Nullable Object value) {
        m_2.f(preferences, "<this>");
        m_2.f(key, "key");
        SharedPreferences.Editor editor;
        // Null and String values both go through putString. Only Integer, Boolean, Float and Long
        // have their own branches.
        if (value != null && !(value instanceof String)) {
            if (value instanceof Integer) {
                editor = preferences.edit();
                m_2.c(editor);
                editor.putInt(key, ((Number) value).intValue());
                editor.apply();
            } else if (value instanceof Boolean) {
                editor = preferences.edit();
                m_2.c(editor);
                editor.putBoolean(key, ((Boolean) value).booleanValue());
                editor.apply();
            } else if (value instanceof Float) {
                editor = preferences.edit();
                m_2.c(editor);
                editor.putFloat(key, ((Number) value).floatValue());
                editor.apply();
            } else {
                if (!(value instanceof Long)) {
                    // Any other type, such as Double or Set, throws and nothing is written.
                    throw new UnsupportedOperationException("Not yet implemented");
                }

                editor = preferences.edit();
                m_2.c(editor);
                editor.putLong(key, ((Number) value).longValue());
                // Each write uses apply, so it returns before the value reaches disk.
                editor.apply();
            }
        } else {
            editor = preferences.edit();
            m_2.c(editor);
            editor.putString(key, (String) value);
            editor.apply();
        }

    }

     private  PreferencesStore() {
    }

    static {

        AtomicReference<SharedPreferences> AtomicRef;
        AtomicRef = new AtomicReference<>();
        INSTANCE = new PreferencesStore();
        preferencesRef = AtomicRef;
    }
}
