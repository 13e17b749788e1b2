/*
 * Exposes one integer resource identifier as a constant set in a static initializer.
 */
package app.ids;

public final class MiscIds {
    public static final int resourceId;

    static {
        resourceId = 2131297360;
    }
}
