package app.theme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThemeColorsTest {
    @Test
    public void colourArithmetic() {
        // existing alpha is scaled, not replaced
        assertEquals(0x40FF0000, ThemeColors.withAlpha(0x80FF0000, 128));
        assertEquals(0x00FF0000, ThemeColors.withAlpha(0xFFFF0000, 0));
        // opaque overlay wins, transparent overlay leaves the background
        assertEquals(0xFF0000FF, ThemeColors.compositeColors(0xFFFF0000, 0xFF0000FF));
        assertEquals(0xFFFF0000, ThemeColors.compositeColors(0xFFFF0000, 0x000000FF));
        // half of a white overlay on black
        int grey = ThemeColors.compositeColors(0xFF000000, 0x80FFFFFF);
        assertEquals(0xFF808080, grey);
        // overlay alpha 255 * 0.5 rounds to 128: same as above
        assertEquals(grey, ThemeColors.blendWithAlpha(0xFF000000, 0xFFFFFFFF, 0.5f));
        assertTrue(ThemeColors.isLightColor(0xFFFFFFFF));
        assertFalse(ThemeColors.isLightColor(0xFF000000));
        assertFalse(ThemeColors.isLightColor(0));
    }
}
