package com.obrerel.lib.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps line breaks and emoji (symbols outside the letters, digits and punctuation) out of a
 * name field.
 */
public class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            if (c != '\n' && c != '\r' && type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept.toString();
    }
}
