package net.jalvinex.wansviewplus.support.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

public class TextStyleUtils {

    /** Colours the first occurrence of part inside text. */
    public static SpannableStringBuilder highlight(String text, String part, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        span(builder, part, new ForegroundColorSpan(color));
        return builder;
    }

    /** Colours part and makes it clickable; the TextView needs LinkMovementMethod. */
    public static SpannableStringBuilder buildClickableText(String text, String part, int color, ClickableSpan clickableSpan) {
        SpannableStringBuilder builder = highlight(text, part, color);
        span(builder, part, clickableSpan);
        return builder;
    }

    /**
     * Colours part in partColor and adds note (on a new line, unless text holds it already) in
     * noteColor.
     */
    public static SpannableStringBuilder styleText(String text, String part, String note, int partColor, int noteColor) {
        SpannableStringBuilder builder = highlight(text, part, partColor);
        if (note != null && !text.contains(note)) {
            builder.append('\n').append(note);
        }
        span(builder, note, new ForegroundColorSpan(noteColor));
        return builder;
    }

    private static void span(SpannableStringBuilder builder, String part, Object what) {
        int start = part == null || part.isEmpty() ? -1 : builder.toString().indexOf(part);
        if (start >= 0) {
            builder.setSpan(what, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
