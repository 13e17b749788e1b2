/*
 * Reads colors from theme attributes through Material's attribute resolver and mixes colors with
 * ColorUtils. Each attribute lookup except getColorStateList passes its TypedValue to
 * resolveColor, which prefers a referenced color resource over an inline value. blendViewColors
 * chains two lookups into a blend.
 */
package app.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {
  @ColorInt
  public static int withAlpha(@ColorInt int baseColor, int alpha) {
    int originalAlpha = Color.alpha(baseColor);
    int newAlpha = originalAlpha * alpha / 255;
    return ColorUtils.setAlphaComponent(baseColor, newAlpha);
  }

  @ColorInt
  public static int getThemeColor(Context context, @AttrRes int attr, @ColorInt int defaultColor) {
    TypedValue value = MaterialAttributes.resolve(context, attr);
    if (value != null) {
      return resolveColor(context, value);
    }
    return defaultColor;
  }

  @ColorInt
  public static int getColorByName(Context context, int attr, String errorMessageComponent) {
    // resolveOrThrow runs first so a missing attribute fails with errorMessageComponent in its
    // message instead of reaching resolveColor with null.
    MaterialAttributes.resolveOrThrow(context, attr, errorMessageComponent);
    TypedValue value = MaterialAttributes.resolve(context, attr);
    return resolveColor(context, value);
  }

  @ColorInt
  public static int getViewColor(View view, int attr) {
    MaterialAttributes.resolveOrThrow(view, attr);
    TypedValue value = MaterialAttributes.resolve(view.getContext(), attr);
    return resolveColor(view.getContext(), value);
  }

  @ColorInt
  public static int getViewThemeColor(View view, @AttrRes int attr, @ColorInt int defaultColor) {
    return getThemeColor(view.getContext(), attr, defaultColor);
  }

  @Nullable
  public static ColorStateList getColorStateList(Context context, @AttrRes int attr) {
    TypedValue value = MaterialAttributes.resolve(context, attr);
    if (value == null) {
      return null;
    }
    // A resource reference wins. An inline value of 0, fully transparent, is treated as unset and
    // gives null.
    if (value.resourceId != 0) {
      return ContextCompat.getColorStateList(context, value.resourceId);
    }
    if (value.data != 0) {
      return ColorStateList.valueOf(value.data);
    }
    return null;
  }

  public static boolean isLightColor(@ColorInt int color) {
    // Zero counts as not light without computing luminance.
    return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
  }

  @ColorInt
  public static int compositeColors(@ColorInt int background, @ColorInt int overlay) {
    // The arguments are swapped so overlay is drawn over background.
    return ColorUtils.compositeColors(overlay, background);
  }

  @ColorInt
  public static int blendWithAlpha(@ColorInt int baseColor, @ColorInt int overlayColor, float overlayAlpha) {
    // Example: an opaque overlay at 0.5 gets alpha round(127.5) = 128.
    int blended = Math.round((float) Color.alpha(overlayColor) * overlayAlpha);
    return compositeColors(
        baseColor, ColorUtils.setAlphaComponent(overlayColor, blended));
  }

  @ColorInt
  public static int blendViewColors(View view, int topAttr, int bottomAttr, float overlayAlpha) {
    // The bottom attribute is the base and the top one is laid over it.
    return blendWithAlpha(
        getViewColor(view, bottomAttr), getViewColor(view, topAttr), overlayAlpha);
  }

  @ColorInt
  private static int resolveColor(Context context, TypedValue value) {
    if (value.resourceId != 0) {
      return ContextCompat.getColor(context, value.resourceId);
    }
    return value.data;
  }
}
