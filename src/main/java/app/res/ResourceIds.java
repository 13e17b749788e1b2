/*
 * Holds a single resource identifier as a public integer constant.
 */
package app.res;

public final class ResourceIds {
  public static final int resId = 2131886130;
}
