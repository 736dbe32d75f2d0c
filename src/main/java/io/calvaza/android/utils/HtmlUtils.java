/*
 * Turns HTML strings into styled text with leading and trailing newlines removed, picking the
 * Html.fromHtml overload by API level. Every public entry point goes through htmlToTrimmedSpanned.
 * joinHtml stacks several converted pieces with newline separators.
 */
package io.calvaza.android.utils;

import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

public class HtmlUtils {

    /**
     * Returns plain text with the spans dropped; String.trim also strips spaces and other
     * whitespace that the span trimming keeps.
     */
    public static String htmlToString(final String source) {
        return htmlToSpanned(source).toString().trim();
    }

    public static Spanned htmlToSpanned(final String source) {
        return htmlToTrimmedSpanned(source);
    }

    @SuppressWarnings("deprecation")
    private static Spanned htmlToRawSpanned(final String source) {
        // Null input yields empty text, so joinHtml and other callers need no null check.
        if (source == null) {
            return new SpannedString("");
        }
        // On API 24+ legacy mode matches the deprecated one-argument form used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public static Spanned htmlToTrimmedSpanned(final String source) {
        SpannableStringBuilder builder = new SpannableStringBuilder(htmlToRawSpanned(source));
        String sourceStr = builder.toString();
        // Count leading and trailing newlines, then remove them from the builder to keep the spans
        int lstripped = 0;
        // The length check ends the loop on an all-newline string, so "\n\n" counts 2 on the left
        // and 0 on the right rather than being counted twice.
        while (sourceStr.length() > 0 && sourceStr.startsWith("\n")) {
            sourceStr = sourceStr.substring(1);
            lstripped++;
        }

        int rstripped = 0;
        while (sourceStr.length() > 0 && sourceStr.endsWith("\n")) {
            sourceStr = sourceStr.substring(0, sourceStr.length() - 1);
            rstripped++;
        }
        // Deleting from the builder, instead of rebuilding from the trimmed String, keeps the
        // spans. For "\n\nabc\n", lstripped is 2 and rstripped is 1, leaving "abc".
        builder.delete(0, lstripped);
        builder.delete(builder.length() - rstripped, builder.length());
        return builder;
    }

    public static SpannableStringBuilder joinHtml(final String... htmls) {
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        for (String html: htmls) {
            final Spanned span = htmlToSpanned(html);
            // Empty pieces are skipped and the newline goes only between non-empty ones, so ("a",
            // null, "b") joins to "a\nb".
            if (span.length() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(span);
            }
        }
        return sb;
    }
}
