// Stand-in for the HTTP client library's MIME helper (Retrofit 1 MimeUtil).
package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentTypes {
    private static final Pattern CHARSET = Pattern.compile("\\Wcharset=([^\\s;]+)", Pattern.CASE_INSENSITIVE);

    private ContentTypes() {
    }

    /** The charset named in a Content-Type value, or defaultCharset when it names none. */
    static String charsetOf(String mimeType, String defaultCharset) {
        Matcher m = CHARSET.matcher(mimeType);
        return m.find() ? m.group(1).replaceAll("[\"\\\\]", "") : defaultCharset;
    }
}
