/*
 * Edit text that rejects insertions holding characters outside a basic valid set, such as emoji
 * stored as surrogate pairs. A text watcher saves the text before each change. When a
 * multi-character insertion fails the check, it shows a toast and restores the saved text with the
 * cursor at the end. The isRestoring flag keeps that restore from being saved or checked again.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

public class ContainsEmojiEditText extends androidx.appcompat.widget.AppCompatEditText {

  private Context context;
  private boolean isRestoring;
  private String lastText;
  private int lastSelectionEnd;

  public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initTextWatcher();
  }

  public ContainsEmojiEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initTextWatcher();
  }

  public ContainsEmojiEditText(Context context) {
    super(context);
    this.context = context;
    initTextWatcher();
  }

  /**
   * Returns true at the first char failing isValidChar and false for an empty string; an emoji
   * outside the Basic Multilingual Plane arrives as two surrogate chars in 0xD800-0xDFFF and
   * fails.
   */
  public static boolean containsEmoji(String source) {
    int len = source.length();
    for (int i = 0; i < len; i++) {
      char codePoint = source.charAt(i);
      if (!isValidChar(codePoint)) {
        return true;
      }
    }
    return false;
  }

  private void initTextWatcher() {

    addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!isRestoring) {
              lastSelectionEnd = getSelectionEnd();
              lastText = s.toString();
            }
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isRestoring) {
              // Only insertions of two or more chars are checked, which is enough to catch a
              // surrogate pair; the length test keeps subSequence within bounds.
              if (count >= 2 && s.length() >= start + count) {

                if (containsEmoji(
                    s.subSequence(start, start + count).toString())) {
                  // Set before setText because setText fires this watcher again; that nested
                  // onTextChanged takes the else branch and clears the flag.
                  isRestoring = true;
                  ToastUtils.showToastResId(R.string.not_emoji);
                  setText(lastText);
                  Editable delA = getText();
                  Selection.setSelection(delA, delA.length());
                }
              }
            } else {
              isRestoring = false;
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
  }

  /**
   * Accepts NUL, tab, newline, carriage return and the ranges 0x20-0xD7FF and 0xE000-0xFFFD, so
   * surrogate halves, other control chars and 0xFFFE/0xFFFF are rejected.
   */
  private static boolean isValidChar(char c) {
    if (c == 0x0
        || c == 0x9
        || c == 0xA
        || c == 0xD
        || (c >= 0x20 && c <= 0xD7FF)
        || (c >= 0xE000 && c <= 0xFFFD))
      return true;
    return false;
  }
}
