/*
 * Holds four Nunito Sans weights loaded once from app resources and hands out the semi-bold and
 * bold ones. The singleton is built on the first getInstance call through a holder class, whose
 * initialisation the JVM runs once. The constructor loads every font right then, so
 * MusicApplication must already be available.
 */
package com.obrerel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.obrerel.common.base.MusicApplication;
import com.galviza.obrerel.lite.R;

public class FontManager {

    private static class FontManagerHolder {
        private static final FontManager instance = new FontManager();
    }

    public static FontManager getInstance() {
        return FontManagerHolder.instance;
    }

    private Typeface semiBoldFont;

    private Typeface boldFont;

    private Typeface regularFont;
    private Typeface extraBoldFont;

    @SuppressLint("RestrictedApi")
    private void loadFonts() {
        // API 26 and up read fonts with Resources.getFont. A failed load is not caught here and
        // propagates out of the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            regularFont = MusicApplication.getInstance().getResources().getFont(R.font.nunito_sans_400);
            semiBoldFont = MusicApplication.getInstance().getResources().getFont(R.font.nunito_sans_600);
            boldFont = MusicApplication.getInstance().getResources().getFont(R.font.nunito_sans_700);
            extraBoldFont = MusicApplication.getInstance().getResources().getFont(R.font.nunito_sans_800);
        } else {
            // Older versions go through TypefaceCompat. Any exception is swallowed, so the failing
            // font and every later one in this block stay null.
            try {
                regularFont = androidx.core.graphics.TypefaceCompat.createFromResourcesFontFile(
                        MusicApplication.getInstance(),
                        MusicApplication.getInstance().getResources(),
                        R.font.nunito_sans_400, "", Typeface.NORMAL);
                semiBoldFont = androidx.core.graphics.TypefaceCompat.createFromResourcesFontFile(
                        MusicApplication.getInstance(),
                        MusicApplication.getInstance().getResources(),
                        R.font.nunito_sans_600, "", Typeface.NORMAL);
                boldFont = androidx.core.graphics.TypefaceCompat.createFromResourcesFontFile(
                        MusicApplication.getInstance(),
                        MusicApplication.getInstance().getResources(),
                        R.font.nunito_sans_700, "", Typeface.NORMAL);
                extraBoldFont = androidx.core.graphics.TypefaceCompat.createFromResourcesFontFile(
                        MusicApplication.getInstance(),
                        MusicApplication.getInstance().getResources(),
                        R.font.nunito_sans_800, "", Typeface.NORMAL);
            } catch (Exception ignored) {
            }
        }
    }



    @SuppressLint("RestrictedApi")
    public Typeface getBoldFont(Context context) {
        return boldFont;
    }

    @SuppressLint("RestrictedApi")
    public Typeface getSemiBoldFont(Context context) {
        return semiBoldFont;
    }

    private FontManager() {
        loadFonts();
    }
}
