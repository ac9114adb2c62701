/*
 * Edit field that turns emoji codes into EmojiSpans as its text changes, and undoes some
 * insertions. A TextWatcher snapshots the text before each change. It restores the snapshot when a
 * multi-character insert holds a disallowed character, or when a multi-character insert or a typed
 * [ brings the text to exactly maxLength. The view's own onTextChanged rebuilds spans through
 * EmojiUtils. Three flags link these steps: ignoreNextChange stops the watcher from reacting to
 * its own restore, replacingText makes the next span pass start at 0, and insertingEmoji skips the
 * pass after insertEmoji, which adds its own span.
 */
package com.obrerel.biz.emoj;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.lang.ref.WeakReference;

import emoji.EmojiMap;

public class EmojiconEditText extends AppCompatEditText {
    /**
     * Passed to each EmojiSpan as the box height to center in, while emojiconSize is the emoji's
     * own height.
     */
    private int defaultSize;
    private int emojiconSize;
    /**
     * Zero turns the length checks off. Set from a LengthFilter at construction or from
     * setMaxLength.
     */
    private int maxLength;
    private int fromSource;
    private boolean useSystemDefault;

    /**
     * Codes starting past index 450 get no span while editing.
     */
    private final int maxDelay = 450;
    private boolean replacingText;
    private boolean insertingEmoji;
    public boolean ignoreNextChange;
    public String lastText;
    private int lastSelection;
    protected WeakReference<Context> contextRef;
    protected TextWatcher textWatcher;

    public interface OnTextChangedListener {
    }

    public EmojiconEditText(Context context) {
        super(context);
        this.fromSource = 0;
        this.useSystemDefault = false;
        this.maxLength = 0;
        emojiconSize = (int) getTextSize();
        defaultSize = (int) getTextSize();
        contextRef = new WeakReference<>(context);
        setupTextWatcher();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fromSource = 0;
        this.useSystemDefault = false;
        this.maxLength = 0;
        readAttributes(attrs);
        contextRef = new WeakReference<>(context);
        setupTextWatcher();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.fromSource = 0;
        this.useSystemDefault = false;
        this.maxLength = 0;
        readAttributes(attrs);
        contextRef = new WeakReference<>(context);
        setupTextWatcher();
    }

    /**
     * Reads the emoji height from styleable index 0 and the system-default switch from index 3,
     * each with a default when unset. Setting the text again re-runs onTextChanged, so spans use
     * these sizes. The watcher is not attached yet, so no rollback check runs here.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        emojiconSize = (int) a.getDimension(0, getTextSize());
        useSystemDefault = a.getBoolean(3, false);
        a.recycle();
        defaultSize = (int) getTextSize();
        setText(getText());
    }

    private void setupTextWatcher() {
        // Only a LengthFilter present now is seen, and with several the last one's max wins.
        // Filters set later do not update maxLength.
        InputFilter[] inputFilters = getFilters();
        if (inputFilters != null) {
            for (InputFilter inputFilter : inputFilters) {
                if (inputFilter instanceof InputFilter.LengthFilter) {
                    InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) inputFilter;
                    maxLength = lengthFilter.getMax();
                }
            }
        }

        textWatcher =
                new TextWatcher() {
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {
                        // During a restore the snapshot must not be overwritten by the text of the
                        // rejected change.
                        if (!ignoreNextChange) {
                            lastSelection = getSelectionEnd();
                            lastText = s.toString();
                        }
                    }

                    public void onTextChanged(
                            CharSequence s, int start, int before, int count) {
                        // The change skipped here is the restore done by setText(lastText) below.
                        // Clearing the flag lets the next real edit be checked.
                        if (ignoreNextChange) {
                            ignoreNextChange = false;
                        } else {
                            int end = start + count;
                            if (count >= 2 && s.length() >= end) {
                                if (containsNonEmoji(s.subSequence(start, end).toString())) {
                                    ignoreNextChange = true;
                                    replacingText = true;

                                    ToastUtils.showToastResId(R.string.not_emoji);
                                    setText(lastText);
                                    // The cursor goes where the replaced range ended in the old
                                    // text: start 3 with before 2 leaves it at 5.
                                    Selection.setSelection(getText(), start + before);
                                } else if (maxLength > 0 && s.length() == maxLength) {
                                    ignoreNextChange = true;
                                    replacingText = true;

                                    setText(lastText);
                                    Selection.setSelection(getText(), start + before);
                                }
                            } else if (count > 0
                                    && maxLength > 0
                                    && s.length() == maxLength
                                    && s.length() >= end
                                    && s.subSequence(start, end).toString().contains("[")) {
                                // Here count is 1, so the inserted character is [ and it fills the
                                // text to maxLength. Example: maxLength 10 with 9 characters,
                                // typing [ rolls back.
                                ignoreNextChange = true;
                                replacingText = true;
                                setText(lastText);
                                Selection.setSelection(getText(), start + before);
                            }
                        }
                    }

                    public void afterTextChanged(Editable s) {
                    }
                };
        addTextChangedListener(textWatcher);
    }

    private boolean containsNonEmoji(String content) {
        int length = content.length();
        for (int i = 0; i < length; i++) {
            char ch = content.charAt(i);
            if (!isAllowedChar(ch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, line feed, carriage return, and the ranges 0x20-0xD7FF and 0xE000-0xFFFD.
     * Surrogates 0xD800-0xDFFF fall outside, so any character stored as a surrogate pair counts as
     * disallowed, as do the other control codes below 0x20.
     */
    private boolean isAllowedChar(char ch) {
        return ch == 0x0
                || ch == 0x9
                || ch == 0xA
                || ch == 0xD
                || (ch >= 0x20 && ch <= 0xD7FF)
                || (ch >= 0xE000 && ch <= 0xFFFD);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps the watcher registered only once, even when it is still attached
        // from the constructor.
        if (textWatcher != null) {
            removeTextChangedListener(textWatcher);
            addTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The watcher is re-added on a later attach, so rollback checks resume after a detach.
        if (textWatcher != null) {
            removeTextChangedListener(textWatcher);
        }
    }

    public void setOnTextChanged(OnTextChangedListener listener) {
    }

    /**
     * startPosition is the start of the changed range. After a restore it is reset to 0, so the
     * whole restored text is rescanned.
     */
    private void applyEmojis(int startPosition) {
        if (replacingText) {
            replacingText = false;
            startPosition = 0;
        }

        // insertEmoji sets this flag just before its replace, which triggers this pass.
        // insertEmoji adds the span itself, so the flag is cleared and the scan skipped.
        if (insertingEmoji) {
            insertingEmoji = false;
            return;
        }
        EmojiUtils.applyEmojiSpans(
                getContext(),
                getText(),
                emojiconSize,
                defaultSize,
                startPosition,
                useSystemDefault,
                maxDelay);
    }

    public void deleteRange(int start, int end) {
        if (getText() != null) {
            getText().delete(start, end);
        }
    }

    /**
     * Handles a selection made in either direction by taking the min and max of start and end. The
     * span covers the inserted code from the lower index, and a code missing from EmojiMap is left
     * as plain text.
     */
    public void insertEmoji(int start, int end, String emojiCode) {
        Editable editable = getText();
        if (editable == null) return;
        int emojiLength = emojiCode.length();
        insertingEmoji = true;
        long startTime = System.currentTimeMillis();
        editable.replace(Math.min(start, end), Math.max(start, end), emojiCode, 0, emojiLength);
        String.valueOf(System.currentTimeMillis() - startTime);
        Integer resource = EmojiMap.EMOJI_DRAWABLES.get(emojiCode);
        if (resource == null || resource == 0) return;
        long spanStartTime = System.currentTimeMillis();
        editable.setSpan(
                new EmojiSpan(getContext(), resource, emojiconSize, defaultSize),
                Math.min(start, end),
                Math.min(start, end) + emojiLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String.valueOf(System.currentTimeMillis() - spanStartTime);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DeleteInterceptInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * Turns an input method's one-character backward delete into a DEL key press and release, so
     * the view handles it as a key event. Other deletions go to the wrapped connection unchanged,
     * and the result is true only if both key events are accepted.
     */
    private static class DeleteInterceptInputConnection extends InputConnectionWrapper {

        public DeleteInterceptInputConnection(InputConnection target,
                                              boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Any nonzero value from setFromSource turns span building off for all later edits.
        if (fromSource == 0) {
            applyEmojis(start);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        // Returning false leaves every key, back included, to the normal handling.
        return false;
    }

    public interface OnBackListener {
    }

    public void setBackListener(OnBackListener backListener) {
    }

    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
