/*
 * Clickable text span that forwards its link title and address to a PrivacyLinkListener and draws
 * itself in a fixed color resource.
 */
package com.obrerel.biz.privacy;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galviza.obrerel.lite.R;

public class PrivacyLinkSpan extends ClickableSpan {
    private String url;
    private String title;
    private Context context;
    private PrivacyLinkListener listener;

    PrivacyLinkSpan(Context context, String title, String url, PrivacyLinkListener listener) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener, a click does nothing.
        if (null != listener) listener.onLinkClick(title, url);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);

        // The super call keeps the default link styling; only the color is replaced, and only when
        // a context was given.
        if (null != context) tp.setColor(ContextCompat.getColor(context, R.color.color_00A0BF));
    }
}
