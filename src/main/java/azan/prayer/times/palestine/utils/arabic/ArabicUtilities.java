/*
 * Prepares Arabic strings for display by reshaping letters into their joined presentation forms,
 * and applies a bundled font to a TextView. Non-Arabic text passes through unchanged, so callers
 * may reshape any string.
 */
package azan.prayer.times.palestine.utils.arabic;

import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.widget.TextView;

/**
 * Arabic text helpers: joined presentation forms and the bundled Arabic font.
 */
public class ArabicUtilities {

    /**
     * Loaded from the assets on the first setTextArabicAdikr call and reused after that.
     */
    private static Typeface arabicFace;

    /**
     * Arabic letters to their joined presentation forms; null and text without Arabic letters
     * are returned unchanged.
     */
    public static String reshapeSentence(String text) {
        if (!hasArabicLetters(text))
            return text;
        try {
            // LETTERS_SHAPE replaces each letter with the form its neighbours call for, and the
            // ICU class needs API 24.
            return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
        } catch (ArabicShapingException e) {
            return text;
        }
    }

    /**
     * True when the text holds a letter of the Arabic blocks (U+0600..U+06FF, U+0750..U+077F) or of
     * the Arabic presentation forms (U+FB50..U+FDFF, U+FE70..U+FEFF).
     */
    public static boolean hasArabicLetters(String text) {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Tests each UTF-16 unit, and the first match ends the scan.
            if ((c >= 0x0600 && c <= 0x06FF) || (c >= 0x0750 && c <= 0x077F)
                    || (c >= 0xFB50 && c <= 0xFDFF) || (c >= 0xFE70 && c <= 0xFEFF))
                return true;
        }
        return false;
    }

    /**
     * Sets the reshaped text in the Arabic font (assets/font.ttf).
     */
    public static void setTextArabicAdikr(Context context, TextView textView, String text) {
        // Only the assets of the first context passed in are read.
        if (arabicFace == null)
            arabicFace = Typeface.createFromAsset(context.getAssets(), "font.ttf");
        textView.setTypeface(arabicFace);
        textView.setText(reshapeSentence(text));
    }
}
