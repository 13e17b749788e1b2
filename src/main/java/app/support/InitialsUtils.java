package app.support;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import H3.f_2;
import m3.k_2;
import y3.g_2;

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

        public /* synthetic */ Companion(g_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Both arguments may be null, and the result may be an empty string.
         */
        @NotNull
        public final String computeInitials(@Nullable String participantName, @Nullable String participantInitials) {
            // if we have initials of reasonable length, use them
            String LCompInitials = "";
            // Supplied initials are preferred when their processed form is 1 to 3 characters.
            // Longer initials are used only as the last resort below.
            if (participantInitials != null) {
                LCompInitials = f_2.i0(participantInitials).toString();
                if (LCompInitials.length() > 0 && LCompInitials.length() <= 3) {
                    return LCompInitials;
                }
            }

            String LCompName = "";
            if (participantName != null) {
                LCompName = f_2.i0(participantName).toString();

                // computed name based on participant's name
                List<String> LNames1 = f_2.b0(LCompName, new String[]{" "}, false, 0, 6, null);
                List<String> LNames2 = new ArrayList<>();

                for (String element : LNames1) {
                    // Parts whose processed form is empty are dropped before letters are taken.
                    if (f_2.i0(element).toString().length() > 0) {
                        LNames2.add(element);
                    }
                }

                Iterable<String> names = LNames2;
                ArrayList LParts1 = new ArrayList<>(k_2.l(LNames2, 10));

                for (String item : names) {
                    LParts1.add(f_2.l0(item, 1));
                }

                List parts = (List) LParts1;

                // name is likely first/last, so use initials of first/last
                if (parts.size() > 1) {
                    String partOne = (String) k_2.w(parts);
                    String partTwo = (String) k_2.E(parts);
                    return partOne + partTwo;
                }
            }

            // initials are too long, use initial of name (if it exists)
            if (LCompName.length() > 0) {
                if (LCompName.length() > 3) {
                    return f_2.l0(LCompName, 1);
                }
                return LCompName;
            } else if (LCompInitials.length() > 0) {
                return f_2.l0(LCompInitials, 1);
            } else {
                return "";
            }
        }

    }

}
