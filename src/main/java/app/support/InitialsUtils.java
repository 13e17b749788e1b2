/*
 * Picks short initials for display, preferring supplied initials and otherwise deriving them from
 * a name.
 */
package app.support;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Utility class for working with initials
 */
public final class InitialsUtils {

    public static final Companion Companion = new Companion(null);

    /**
     * Compute initials (typically from participant name)
     */
    static final public class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Supplied initials are used if they are 1 to 3 characters after trimming, e.g. " AB "
         * gives "AB". Otherwise a name with two or more words gives the first letters of its first
         * and last words, e.g. "John Ronald Smith" gives "JS". A one-word name of up to 3
         * characters is returned whole ("Ann"), and a longer one gives its first letter ("Annabel"
         * gives "A"). With no usable name, initials such as "ABCD" give "A". When both inputs are
         * null or blank, the result is "".
         */
        @NotNull
        public static final String computeInitials(@Nullable String participantName, @Nullable String participantInitials) {
            // if we have initials of reasonable length, use them
            String LCompInitials = "";
            if (participantInitials != null) {
                LCompInitials = StringsKt.trim((CharSequence) participantInitials).toString();
                if (LCompInitials.length() > 0 && LCompInitials.length() <= 3) {
                    return LCompInitials;
                }
            }

            String LCompName = "";
            if (participantName != null) {
                LCompName = StringsKt.trim((CharSequence) participantName).toString();

                // computed name based on participant's name
                List<String> LNames1 = StringsKt.split(LCompName, new String[]{" "}, false, 0);
                List<String> LNames2 = new ArrayList<>();

                for (String element : LNames1) {
                    // Splitting only on single spaces leaves empty strings where spaces repeat,
                    // e.g. "A  B" yields ["A", "", "B"]. This filter removes those empty strings,
                    // so each remaining element has a first character.
                    if (StringsKt.trim((CharSequence) element).toString().length() > 0) {
                        LNames2.add(element);
                    }
                }

                Iterable<String> names = LNames2;
                ArrayList LParts1 = new ArrayList<>(LNames2.size());

                for (String item : names) {
                    LParts1.add(StringsKt.take(item, 1));
                }

                List parts = (List) LParts1;

                // name is likely first/last, so use initials of first/last
                if (parts.size() > 1) {
                    String partOne = (String) CollectionsKt.first(parts);
                    String partTwo = (String) CollectionsKt.last(parts);
                    return partOne + partTwo;
                }
            }

            // initials are too long, use initial of name (if it exists)
            if (LCompName.length() > 0) {
                // Only reached when the name is a single word, because a name with two or more
                // words already returned above.
                if (LCompName.length() > 3) {
                    return StringsKt.take(LCompName, 1);
                }
                return LCompName;
            } else if (LCompInitials.length() > 0) {
                // Reached only when the name is null or blank and the trimmed initials are longer
                // than 3 characters.
                return StringsKt.take(LCompInitials, 1);
            } else {
                return "";
            }
        }

    }

}
