/*
 * Text view that rebuilds emoji spans each time its text is set. It uses the size, start offset
 * and system-default settings from XML attributes or setters. Each setText copies the text into a
 * SpannableStringBuilder and passes it to EmojiUtils.applyEmojiSpans before display.
 */
package com.obrerel.biz.emoj;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galviza.obrerel.lite.R;

public class EmojiconTextView extends AppCompatTextView {
    private int emojiconSize;
    private int defaultSize;
    private int startOffset = 0;
    private int maxPosition = -1;
    private boolean useSystemDefault = false;
    private boolean isEmoji = true;

    public EmojiconTextView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    /**
     * Styleable index 0 sets the emoji height, 2 the start offset and 3 the system-default switch.
     * The text is set again at the end because TextView's constructor already called the setText
     * override while isEmoji still held Java's default of false. Field initializers had not yet
     * run, so that first text got no spans.
     */
    private void applyAttributes(AttributeSet attrs) {
        defaultSize = (int) getTextSize();

        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(0, getTextSize());
            startOffset = a.getInteger(2, 0);
            maxPosition = a.getInteger(1, -1);
            useSystemDefault = a.getBoolean(3, false);
            a.recycle();
        }

        setText(getText());
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // TextView's one-argument setText calls the two-argument overload, so the override below
        // rebuilds spans at the new size.
        super.setText(getText());
    }

    public void setIsEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text) || !isEmoji) {
            super.setText(text, type);
            return;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        EmojiUtils.applyEmojiSpans(
                getContext(),
                sb,
                emojiconSize,
                defaultSize,
                startOffset,
                useSystemDefault);

        super.setText(sb, type);
    }

    /**
     * Takes effect on the next setText; spans already shown stay as they are.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
