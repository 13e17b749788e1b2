package app.support;

import android.Manifest;
import android.content.Context;

import org.jetbrains.annotations.NotNull;

import y3.m_2;

/**
 * PermissionChecker:: checks whether runtime permissions are granted
 */
final public class PermissionChecker {

    public final boolean hasPermission(@NotNull Context context, @NotNull String permissionType) {
        m_2.f(context, "context");
        m_2.f(permissionType, "permissionType");
        // 0 is the value of PackageManager.PERMISSION_GRANTED.
        return androidx.core.content.a_2.a(context, permissionType) == 0;
    }

    public final boolean hasCameraPermissions(@NotNull Context context) {
        m_2.f(context, "context");
        return hasPermission(context, Manifest.permission.CAMERA) && hasPermission(context, Manifest.permission.CAMERA);
    }

    public final boolean hasAudioPermission(@NotNull Context context) {
        m_2.f(context, "context");
        // This is true only when RECORD_AUDIO is already granted. It never requests the
        // permission.
        return hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

}
