package app.support;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvonor.android.R;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Instance methods read the default time zone and the current clock. All formatting and parsing is
 * on Companion, and the formatters follow the system default zone and locale.
 */
public final class DateTimeUtils {
    public static final Companion Companion = new Companion(null);

    /**
     * @return The given milliseconds since epoch as a local date-time in the default time zone.
     */
    public final LocalDateTime toLocalDateTime(long millis) {
        // The default time zone is read on every call, so a later change to the device zone
        // affects later calls.
        return new LocalDateTime(millis, DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    /**
     * @return Current time in milliseconds.
     */
    public final long currentTimeMillis() {
        return org.joda.time.DateTimeUtils.currentTimeMillis();
    }

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * @return
         * MediumDate: e.g. Nov 3, 2010
         */
        @SuppressLint({"SimpleDateFormat"})
        @NotNull
        private static final String formatMediumDate(@NotNull Calendar calendar) {
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
            // The localized pattern follows the default locale, so the output changes with device
            // settings. Use these strings only for display, never for parsing.
            String format = calendar.getTime().toInstant().atZone(ZoneId.systemDefault()).format(formatter);
            Intrinsics.checkNotNull(format);
            return format;
        }

        /**
         * @return
         * MediumDateTime: e.g. Nov 3, 2010, 7:30 AM (medium-sized date followed by short-sized time)
         */
        @SuppressLint({"SimpleDateFormat"})
        @NotNull
        private static final String formatMediumDateTime(@NotNull Calendar calendar) {
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT);
            String format = calendar.getTime().toInstant().atZone(ZoneId.systemDefault()).format(formatter);
            Intrinsics.checkNotNull(format);
            return format;
        }

        @NotNull
        private static final Date parseIsoDate(@NotNull String str) throws ParseException {
            // The millisecond pattern is tried first. "2021-05-04T10:00:00.123Z" matches it.
            // "2021-05-04T10:00:00Z" fails at the missing '.', so the fallback pattern parses it.
            return parseDateWithFormats(str, "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX");
        }

        // Parses a UTC date with the first pattern, falling back to the second one
        @SuppressLint({"SimpleDateFormat"})
        @NotNull
        private static final Date parseDateWithFormats(String value, String pattern, String fallbackPattern) throws ParseException {
            // A ParseException from the first pattern is swallowed, but one from the fallback
            // reaches the caller. A null result from either parse becomes the current time rather
            // than null.
            Date date;
            try {
                // SimpleDateFormat is not thread-safe, so each call builds its own instance.
                DateFormat format = new SimpleDateFormat(pattern);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = format.parse(value);
                if (date == null) {
                    date = new Date();
                }
            } catch (ParseException e) {
                DateFormat fallbackFormat = new SimpleDateFormat(fallbackPattern);
                fallbackFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = fallbackFormat.parse(value);
                if (date == null) {
                    date = new Date();
                }
            }
            return date;

        }

        /**
         * Convert milliseconds to minutes, counting any remaining seconds as a full minute.
         *
         * @param millis Milliseconds to get minutes from.
         * @return Minutes from milliseconds, rounded up.
         */
        public static final long toMinutesRoundedUp(long millis) {

            // Leftover milliseconds are dropped before rounding, so only whole seconds round up.
            // 59_999 gives 1, 60_999 gives 1 and 61_000 gives 2. Negative input rounds toward
            // zero: -61_000 gives -1.
            long seconds = millis / 1000;
            long minutes = seconds / 60;
            long remSeconds = seconds % 60;
            return remSeconds > 0 ? minutes + 1 : minutes;
        }

        /**
         * Convenience method for formatting a date expressed in terms of day, month, year.
         *
         * @param day   Day number {1,2,3,...}.
         * @param month Month number {1=January,2=February,3=March,...}.
         * @param year  Year number (e.g.: 2021).
         * @return Formatted date string.
         */
        @NotNull
        public static final String formatDate(int year, int month, int day) {
            // The calendar starts at the current instant, so the time fields keep their current
            // values. Only the date is printed. Calendar is lenient by default, so month 13 or day
            // 31 in a 30-day month rolls into the next month or year.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.YEAR, year);
            // Callers pass a 1-based month, but Calendar.MONTH is 0-based, so March (3) is stored
            // as 2.
            calendar.set(Calendar.MONTH, month - 1);

            Intrinsics.checkNotNull(calendar);
            return formatMediumDate(calendar);
        }

        /**
         * Convert milliseconds since epoch to a medium date format.
         *
         * @param millis milliseconds since epoch to format.
         * @return medium date format.
         */
        @NotNull
        public static final String formatMillisAsDate(long millis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);


            Intrinsics.checkNotNull(calendar);
            return formatMediumDate(calendar);
        }

        /**
         * Convenience method for formatting a date expressed in terms of day, month, year, hour,
         * and minute.
         *
         * @param year   Year number (e.g.: 2021).
         * @param month  Month number {1=January,2=February,3=March,...}.
         * @param day    Day number {1,2,3,...}.
         * @param hour   Hour number {0,1,2...23}.
         * @param minute Minute number (e.g.: 0,1,2,..59).
         * @return Formatted date string.
         */
        @NotNull
        public static final String formatDateTime(int year, int month, int day, int hour, int minute) {
            // Seconds and milliseconds keep the current time's values, but the short time style
            // does not show them.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            Intrinsics.checkNotNull(calendar);
            return formatMediumDateTime(calendar);
        }

        /**
         * Convert milliseconds since epoch to a medium date and time format.
         *
         * @param millis milliseconds since epoch to format.
         * @return medium date and time format.
         */
        @NotNull
        public static final String formatMillisAsDateTime(long millis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);

            Intrinsics.checkNotNull(calendar);
            return formatMediumDateTime(calendar);
        }

        /**
         * @return Date and time string for a given local date-time object.
         */
        @NotNull
        public static final String formatLocalDateTime(@NotNull LocalDateTime local) {
            Intrinsics.checkNotNullParameter(local, "local");
            // The value is rendered with the same medium-date and short-time style as
            // formatDateTime, in the default zone.
            return formatDateTime(local.getYear(), local.getMonthOfYear(), local.getDayOfMonth(), local.getHourOfDay(), local.getMinuteOfHour());
        }

        /**
         * Format a duration in seconds as minutes and seconds, or as seconds alone when under a minute.
         *
         * @param duration Duration in seconds.
         * @return Formatted duration.
         */
        @NotNull
        public static final String formatDuration(@NotNull Context context, long duration) {
            Intrinsics.checkNotNullParameter(context, "context");

            // For example, 125 s gives m=2, s=5 and uses duration_format_1, while 45 s uses
            // duration_format_2 with 45. A negative duration always takes the seconds-only branch,
            // so -75 passes -15.
            long m = duration / 60;
            long s = duration % 60;
            String v;

            if (m < 1) {
                v = context.getString(R.string.duration_format_2, s);

                Intrinsics.checkNotNull(v);

            } else {
                v = context.getString(R.string.duration_format_1, m, s);
                Intrinsics.checkNotNull(v);
            }

            return v;
        }

        /**
         * Convert hour and minutes into a short time format.
         *
         * @param hour   The hour number (e.g.: 0,1,2,...,23).
         * @param minute The minute number (e.g.: 0,1,2,...,59).
         * @return Short time format.
         */
        @NotNull
        public static final String formatTime(@NotNull Context context, int hour, int minute) {
            Intrinsics.checkNotNullParameter(context, "context");

            // The date part is today's date in the default zone. Only hour and minute are shown,
            // and lenient rollover turns hour 24 into 00 of the next day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);


            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
            String format = calendar.getTime().toInstant().atZone(ZoneId.systemDefault()).format(formatter);
            Intrinsics.checkNotNull(format);

            return format;

        }

        /**
         * Convert milliseconds since epoch to a short time format.
         *
         * @param millis The millis.
         * @return Short time format.
         */
        @NotNull
        public static final String formatTimeMillis(@NotNull Context context, long millis) {
            Intrinsics.checkNotNullParameter(context, "context");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);

            // The instant is reduced to its hour and minute in the default zone, so seconds are
            // dropped before formatting.
            return formatTime(context, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }

        /**
         * @return The date-time now in "yyyy-MM-dd'T'HH:mm:ss.SSSZ" format
         */
        @NotNull
        public static final String formatNow() {
            return formatIso8601(new Date());
        }

        @NotNull
        public static final Date parseIso8601(@NotNull String iso8601String) throws ParseException {
            Intrinsics.checkNotNullParameter(iso8601String, "iso8601String");
            return parseIsoDate(iso8601String);
        }

        /**
         * @param date a Date object.
         * @return the string formatted version.
         */
        @SuppressLint({"SimpleDateFormat"})
        @NotNull
        public static final String formatIso8601(@NotNull Date date) {
            Intrinsics.checkNotNullParameter(date, "date");

            // The output uses the default time zone with an RFC 822 offset, for example
            // 2021-05-04T12:00:00.000+0200.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            String string = dateFormat.format(date);
            Intrinsics.checkNotNullExpressionValue(string, "format(...)");
            return string;
        }

        /**
         * Convert an ISO 8601 string to milliseconds since epoch.
         *
         * @param iso8601String String to convert to milliseconds since epoch.
         * @return Milliseconds since epoch from iso8601String.
         */
        public static final long parseIso8601Millis(@NotNull String iso8601String) throws ParseException {
            Intrinsics.checkNotNullParameter(iso8601String, "iso8601String");
            return parseIsoDate(iso8601String).getTime();
        }
    }
}
