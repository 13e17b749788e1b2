/*
 * Holds four icon resource identifier constants, each assigned once in a static initializer.
 */
package app.resources;

public final class IconIds {
    public static final int iconFour;
    public static final int iconOne;
    public static final int iconThree;
    public static final int iconTwo;

    static {
        iconOne = 2130837534;
        iconTwo = 2130837535;
        iconThree = 2130837536;
        iconFour = 2130837537;
    }
}
