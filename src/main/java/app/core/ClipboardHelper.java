/*
 * Stateless static helpers. Clipboard copy uses the platform clipboard service. URL, version and
 * timestamp helpers work on plain strings by regex matching, numeric splitting and strict date
 * parsing.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Small text helpers: clipboard, URLs, versions and dates. */
public final class ClipboardHelper {
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets an empty label; only the text matters.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** Adds "http://" to a URL without a scheme. */
    public static String normalizeUrl(String url) {
        url = url.trim();
        return url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? url : "http://" + url;
    }

    /** Whether server is a later version than stored, comparing their numbers in order ("2013-07-01"). */
    public static boolean isNewerVersion(String stored, String server) {
        // Splitting on non-digits keeps only the numbers. Example: "1.2.10" against "1.2.9" gives
        // [1,2,10] and [1,2,9]; at index 2, 9 < 10, so the result is false.
        String[] a = stored.split("\\D+");
        String[] b = server.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.0" and "1" are equal and return false. A leading
            // non-digit yields an empty first part, which is also 0. A part too long for a long
            // makes parseLong throw NumberFormatException.
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return y > x;
        }
        return false;
    }

    /** Epoch seconds of an ISO-8601 date or date-time (UTC unless it names a zone); 0 if unreadable. */
    public static long parseTimestamp(String text) {
        // Tried from most to least specific. Text with a zone offset must match the first pattern.
        // A plain date matches only the last and is read as midnight UTC.
        String[] formats = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String format : formats) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            parser.setLenient(false);
            try {
                // Milliseconds become whole seconds by integer division.
                return parser.parse(text).getTime() / 1000;
            } catch (ParseException | RuntimeException e) {
            }
        }
        // Reached when no pattern matches. A null text also lands here, because the
        // RuntimeException it causes is caught.
        return 0;
    }
}
