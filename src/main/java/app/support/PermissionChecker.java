/*
 * Reports whether runtime permissions are granted by passing each permission string to
 * ContextCompat.checkSelfPermission. The camera and audio checks are thin wrappers around
 * hasPermission().
 */
package app.support;

import android.Manifest;
import android.content.Context;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * PermissionChecker:: checks whether runtime permissions are granted
 */
final public class PermissionChecker {

    /**
     * Accepts any permission string and returns true only when checkSelfPermission returns 0.
     */
    public final boolean hasPermission(@NotNull Context context, @NotNull String permissionType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissionType, "permissionType");
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permissionType) == 0;
    }

    public final boolean hasCameraPermissions(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return hasPermission(context, Manifest.permission.CAMERA) && hasPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Checks only the RECORD_AUDIO permission.
     */
    public final boolean hasAudioPermission(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

}
