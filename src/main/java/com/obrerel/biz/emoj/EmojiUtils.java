/*
 * Finds bracketed emoji codes in text, attaches an EmojiSpan for each code the EmojiMap table
 * knows, and inserts codes at the cursor of an EmojiconEditText. The text view and the edit text
 * both call applyEmojiSpans. It first clears earlier EmojiSpans past the start offset, so repeated
 * calls rebuild spans instead of stacking them.
 */
package com.obrerel.biz.emoj;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import emoji.EmojiMap;

public final class EmojiUtils {
    /**
     * Matches [0x, then four or five letters or digits, then ], in any case; for example [0x1a2b].
     */
    public static final Pattern EMOJI_PATTERN =
            Pattern.compile("\\[0x([0-9a-z]{4,5})\\]", Pattern.CASE_INSENSITIVE);

    public static boolean containsEmojiCode(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return EMOJI_PATTERN.matcher(content).find();
    }

    public static void applyEmojiSpans(
            Context context,
            Spannable spannable,
            int emojiSize,
            int defaultSize,
            int startOffset,
            boolean useSystemDefault,
            int... maxDelayParams) {
        if (useSystemDefault) {
            return;
        }

        if (spannable == null || spannable.length() == 0) {
            return;
        }

        long startTime = System.currentTimeMillis();
        EmojiSpan[] oldSpans =
                spannable.getSpans(startOffset + 1, spannable.length(), EmojiSpan.class);
        for (EmojiSpan span : oldSpans) {
            spannable.removeSpan(span);
        }

        int maxDelay = -1;
        if (maxDelayParams != null && maxDelayParams.length > 0) {
            maxDelay = maxDelayParams[0];
        }

        try {
            Matcher matcher = EMOJI_PATTERN.matcher(spannable);
            while (matcher.find()) {
                String key = matcher.group();
                // The lookup key is the whole matched text, brackets included, with its case as
                // typed. A code the table lacks stays plain text.
                Integer resourceId = EmojiMap.EMOJI_DRAWABLES.get(key);

                // Matches before startOffset are skipped. With a positive maxDelay, so are matches
                // starting past it: maxDelay 450 skips a code at index 460. The default of -1 sets
                // no limit.
                if (matcher.start() < startOffset
                        || (maxDelay > 0 && matcher.start() > maxDelay)) {
                    continue;
                }

                if (resourceId != null && resourceId != 0) {
                    int end = matcher.start() + key.length();
                    spannable.setSpan(
                            new EmojiSpan(context, resourceId, emojiSize, defaultSize),
                            matcher.start(),
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void insertEmojiText(EmojiconEditText inputEditText, String emoji) {
        if (inputEditText == null || TextUtils.isEmpty(emoji)) {
            return;
        }

        int start = inputEditText.getSelectionStart();
        int end = inputEditText.getSelectionEnd();

        // A negative selection start means there is no cursor, so the code is appended; otherwise
        // it replaces the selection.
        if (start < 0) {
            inputEditText.append(emoji);
        } else {
            inputEditText.insertEmoji(start, end, emoji);
        }
    }
}
