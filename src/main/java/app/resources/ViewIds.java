/*
 * Holds three view resource identifier constants, each assigned once in a static initializer.
 */
package app.resources;

public final class ViewIds {
    public static final int buttonId;
    public static final int labelId;
    public static final int textId;

    static {
        labelId = 2131361794;
        buttonId = 2131361830;
        textId = 2131361842;
    }
}
