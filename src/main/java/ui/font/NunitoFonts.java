/*
 * Loads Nunito Sans typefaces in four weights from font resources and applies them to TextViews by
 * a style code. On API 26 and above, each call loads through Resources.getFont. Below that, the
 * Typeface is built with TypefaceCompat and kept in a static map keyed by a per-weight name, so
 * each font file is built once per process. applyTypeface maps the style code to the matching
 * resource or getter.
 */
package ui.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.core.graphics.TypefaceCompat;

import com.galviza.obrerel.lite.R;

import java.util.HashMap;

public class NunitoFonts {

    /**
     * This static map is used only below API 26. Each weight needs its own key, or one weight
     * would return another's cached typeface.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * NunitoSans-Bold字体 700
     */
    @SuppressLint("RestrictedApi")
    public static Typeface getNunitoSansBold(Context context) {
        //Android 8 之前用代码添加字体然后解析得到Typeface对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Resources.getFont exists only from API 26, which is why the version check picks this
            // path.
            return context.getResources().getFont(R.font.nunito_sans_700);
        } else {
            Typeface tf_nunito_sans_bold = typefaceCache.get("nunito_sans_bold");
            if (tf_nunito_sans_bold == null) {
                try {
                    // The RestrictedApi suppression is there because this TypefaceCompat method is
                    // restricted to library use. A null result is stored, but it reads as a miss
                    // and is rebuilt next time.
                    tf_nunito_sans_bold = TypefaceCompat.createFromResourcesFontFile(context, context.getResources(), R.font.nunito_sans_700, "",
                            Typeface.NORMAL);
                    typefaceCache.put("nunito_sans_bold", tf_nunito_sans_bold);
                } catch (Exception e) {
                    // On failure nothing is cached and null is returned, so a later call tries
                    // again.
                    return null;
                }
            }
            return tf_nunito_sans_bold;
        }
    }

    /**
     * NunitoSans-ExtraBold字体 800
     */
    @SuppressLint("RestrictedApi")
    public static Typeface getNunitoSansExtraBold(Context context) {
        //Android 8 之前用代码添加字体然后解析得到Typeface对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getResources().getFont(R.font.nunito_sans_800);
        } else {
            Typeface tf_nunito_sans_extrabold = typefaceCache.get("nunito_sans_extrabold");
            if (tf_nunito_sans_extrabold == null) {
                try {
                    // This follows the same build-and-cache path as the bold weight, using the 800
                    // resource under its own key.
                    tf_nunito_sans_extrabold = TypefaceCompat.createFromResourcesFontFile(context, context.getResources(), R.font.nunito_sans_800, "",
                            Typeface.NORMAL);
                    typefaceCache.put("nunito_sans_extrabold", tf_nunito_sans_extrabold);
                } catch (Exception e) {
                    return null;
                }
            }
            return tf_nunito_sans_extrabold;
        }
    }

    /**
     * NunitoSans-Regular字体 400
     */
    @SuppressLint("RestrictedApi")
    public static Typeface getNunitoSans(Context context) {
        //Android 8 之前用代码添加字体然后解析得到Typeface对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getResources().getFont(R.font.nunito_sans_400);
        } else {
            Typeface tf_roboto_regular = typefaceCache.get("nunito_sans");
            if (tf_roboto_regular == null) {
                try {
                    // Regular weight uses the 400 resource cached under "nunito_sans";
                    // applyTypeface also falls back to it for unknown styles.
                    tf_roboto_regular = TypefaceCompat.createFromResourcesFontFile(context, context.getResources(), R.font.nunito_sans_400, "",
                            Typeface.NORMAL);
                    typefaceCache.put("nunito_sans", tf_roboto_regular);
                } catch (Exception e) {
                    return null;
                }
            }
            return tf_roboto_regular;
        }
    }

    @SuppressLint("RestrictedApi")
    public static Typeface getNunitoSansSemiBold(Context context) {
        //Android 8 之前用代码添加字体然后解析得到Typeface对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getResources().getFont(R.font.nunito_sans_600);
        } else {
            Typeface tf_nunito_sans_extrabold = typefaceCache.get("nunito_sans_semibold");
            if (tf_nunito_sans_extrabold == null) {
                try {
                    // Semibold uses the 600 resource under its own key, "nunito_sans_semibold".
                    tf_nunito_sans_extrabold = TypefaceCompat.createFromResourcesFontFile(context, context.getResources(), R.font.nunito_sans_600, "",
                            Typeface.NORMAL);
                    typefaceCache.put("nunito_sans_semibold", tf_nunito_sans_extrabold);
                } catch (Exception e) {
                    return null;
                }
            }
            return tf_nunito_sans_extrabold;
        }
    }

    /**
     * style: 0 regular, 5 semibold, 1 bold, 6 extrabold; anything else falls back to regular
     */
    public static void applyTypeface(TextView textView, int style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Typeface.NORMAL is 0 and Typeface.BOLD is 1, while 5 and 6 are this class's own
            // codes for semibold and extrabold. For example, Typeface.ITALIC (2) matches none of
            // them and gets regular.
            if (style == Typeface.NORMAL) {
                textView.setTypeface(textView.getResources().getFont(R.font.nunito_sans_400));
            } else if (style == 5) {
                textView.setTypeface(textView.getResources().getFont(R.font.nunito_sans_600));
            } else if (style == Typeface.BOLD) {
                textView.setTypeface(textView.getResources().getFont(R.font.nunito_sans_700));
            } else if (style == 6) {
                textView.setTypeface(textView.getResources().getFont(R.font.nunito_sans_800));
            } else {
                textView.setTypeface(textView.getResources().getFont(R.font.nunito_sans_400));
            }
        } else {
            // Below API 26 the getters can return null when building fails.
            if (style == Typeface.NORMAL) {
                textView.setTypeface(getNunitoSans(textView.getContext()));
            } else if (style == 5) {
                textView.setTypeface(getNunitoSansSemiBold(textView.getContext()));
            } else if (style == Typeface.BOLD) {
                textView.setTypeface(getNunitoSansBold(textView.getContext()));
            } else if (style == 6) {
                textView.setTypeface(getNunitoSansExtraBold(textView.getContext()));
            } else {
                textView.setTypeface(getNunitoSans(textView.getContext()));
            }
        }

    }

}
