/*
 * Wraps PackageManager, Bundle and Intent lookups that changed across Android releases: each
 * method checks the running API level and calls either the newer overload, which takes a flags
 * object or an expected class, or the older untyped call. Callers get one static entry point
 * regardless of device level. The methods share no state and are called without using the instance
 * field.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class IntentCompat {
    public static final IntentCompat instance = new IntentCompat();

    private IntentCompat() {
    }

    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        PackageInfo packageInfo;
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 on, the PackageInfoFlags overload is used, with the int flags widened to
            // long; both branches throw NameNotFoundException if the package is not found.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of((long)flags));
        } else {
            packageInfo = pm.getPackageInfo(packageName, flags);
        }

        return packageInfo;
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Bundle bundle, String extra, Class<T> clazz) {
        if (bundle == null) {
            return null;
        } else {
            // The class-checked overload is used only above 33; at 33 and below, element types are
            // not checked, so a wrong type shows up later as a ClassCastException in the caller.
            return Build.VERSION.SDK_INT > 33 ? bundle.getParcelableArrayList(extra, clazz) : bundle.getParcelableArrayList(extra);
        }
    }

    public static <T extends Serializable> T getSerializableExtra(Intent intent, String extra, Class<T> clazz) {
        Serializable obj;
        if (Build.VERSION.SDK_INT > 33) {
            obj = intent.getSerializableExtra(extra, clazz);
        } else {
            Serializable extraValue = intent.getSerializableExtra(extra);
            obj = extraValue instanceof Serializable ? extraValue : null;
        }

        // The cast is unchecked because of erasure, so on the older path a value of the wrong type
        // fails only where the caller uses it.
        return (T) obj;
    }

    /**
     * Returns null when the bundle is null, the key is absent, or the stored value is not a
     * HashMap; the value type T is never checked.
     */
    public static <T extends Serializable> HashMap<String, T> getSerializableHashMap(Bundle bundle, String extra) {
        HashMap obj = null;
        if (bundle != null) {
            if (Build.VERSION.SDK_INT > 33) {
                Serializable serializable = bundle.getSerializable(extra, HashMap.class);
                if (serializable instanceof HashMap) {
                    obj = (HashMap)serializable;
                }
            } else {
                Serializable serializable = bundle.getSerializable(extra);
                if (serializable instanceof HashMap) {
                    obj = (HashMap)serializable;
                }
            }
        }

        return obj;
    }

}
