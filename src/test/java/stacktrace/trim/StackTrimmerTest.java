/*
 * Tests three StackTrimmer strategies on traces built from strings, where each letter is the
 * method name of one frame of class C, so "ABAB" is four frames. Repetition trimming keeps at most
 * the given number of copies of a repeated run, and middle-out keeps frames from both ends up to a
 * length. The composite applies its strategies and then, if still too long, cuts with middle-out
 * to its maximum. When nothing needs trimming, each returns the very array it got, as assertSame
 * checks.
 */
package stacktrace.trim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StackTrimmerTest {
    private static StackTraceElement[] frames(String names) {
        StackTraceElement[] out = new StackTraceElement[names.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = new StackTraceElement("C", String.valueOf(names.charAt(i)), "C.java", 1);
        }
        return out;
    }

    @Test
    public void repetitionKeepsAtMostMaxCopiesOfARun() {
        assertArrayEquals(frames("ABAB"), new RepetitionStackTrimmer(2).trim(frames("ABABAB")));
        assertArrayEquals(frames("XABC"), new RepetitionStackTrimmer(1).trim(frames("XABCABCABC")));
        assertArrayEquals(frames("AAB"), new RepetitionStackTrimmer(2).trim(frames("AAAAB")));
        // a frame seen before but not as a repeated run stays
        assertArrayEquals(frames("ABCAD"), new RepetitionStackTrimmer(1).trim(frames("ABCAD")));
        StackTraceElement[] plain = frames("ABC");
        assertSame(plain, new RepetitionStackTrimmer(1).trim(plain));
    }

    @Test
    public void middleOutKeepsBothEnds() {
        // Seven frames cut to five keep three from the top and two from the bottom (ABC, FG); cut
        // to four, they keep two from each end.
        assertArrayEquals(frames("ABCFG"), new MiddleOutStackTrimmer(5).trim(frames("ABCDEFG")));
        assertArrayEquals(frames("ABFG"), new MiddleOutStackTrimmer(4).trim(frames("ABCDEFG")));
        StackTraceElement[] shortTrace = frames("AB");
        assertSame(shortTrace, new MiddleOutStackTrimmer(5).trim(shortTrace));
    }

    @Test
    public void compositeAppliesStrategiesUpToTheMaximum() {
        StackTrimmer repeats = new RepetitionStackTrimmer(1);
        // the repetition strategy alone is enough
        assertArrayEquals(frames("ABZ"), new CompositeStackTrimmer(4, repeats).trim(frames("ABABABZ")));
        // still too long after the strategy: middle-out cuts it to the maximum
        assertArrayEquals(frames("ABYZ"), new CompositeStackTrimmer(4, repeats).trim(frames("ABABCDEFYZ")));
        // no strategy: middle-out only
        assertArrayEquals(frames("ABG"), new CompositeStackTrimmer(3).trim(frames("ABCDEFG")));
        StackTraceElement[] fits = frames("ABAB");
        assertSame(fits, new CompositeStackTrimmer(4, repeats).trim(fits));
    }
}
