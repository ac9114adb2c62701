/*
 * Builds a label for an ad by putting an icon in front of the given text. The icon is an image
 * span drawn over a placeholder first character. The icon drawable is loaded on the first call and
 * kept in a static field that later calls reuse, so its bounds are set only once.
 * CenteredImageSpan centres the drawable vertically on the text line, and AdIconSpan is that span
 * with no extra offset.
 */
package app.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.galviza.obrerel.lite.R;

public class AdLabelSpans {

    public static SpannableString buildLabel(Context context, String base) {

        // A null base becomes an empty string, so the label is then just the placeholder and a
        // space.
        if (base == null) base = "";

        // The leading "A" is only a slot for the icon span over index 0 to 1. For example, a base
        // of "Sponsored" gives "A Sponsored", and the icon replaces the "A".
        String text = "A " + base;
        SpannableString ss = new SpannableString(text);

        // -------- icon --------
        if (iconDrawable == null) {
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.icon_ad);
            // An ImageSpan draws nothing useful until its drawable has bounds, so they are set
            // here from the drawable's minimum size.
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        }

        ss.setSpan(new AdIconSpan(iconDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    // =====================================
    // Icon Span
    // =====================================

    public static class AdIconSpan extends CenteredImageSpan {

        public AdIconSpan(Drawable d) {
            super(d, /*verticalOffset*/ 0);
        }
    }

    // =====================================
    // 自定义居中 ImageSpan
    // =====================================

    public static class CenteredImageSpan extends ImageSpan {
        private final int verticalOffset;

        public CenteredImageSpan(Drawable d, int verticalOffset) {
            super(d);
            this.verticalOffset = verticalOffset;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end,
                         float x, int top, int y, int bottom,
                         Paint paint) {

            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();

            // This centres the drawable on the midpoint between the ascent and descent lines
            // around baseline y. For example, with y=100, ascent=-30 and descent=10, the midpoint
            // is (110+70)/2=90. A 20px-high drawable then gets 90-10=80, so its top is at 80 and
            // its centre is at 90.
            int transY = ((y + fm.descent + y + fm.ascent) / 2)
                    - b.getBounds().bottom / 2
                    + verticalOffset;

            // Save and restore keep the translation from shifting whatever the canvas draws after
            // this span.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * This is filled by the first buildLabel call and reused by every later one.
     */
    private static Drawable iconDrawable;
}
