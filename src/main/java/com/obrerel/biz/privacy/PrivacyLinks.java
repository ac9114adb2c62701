/*
 * Helpers that turn HTML anchors in a TextView into PrivacyLinkSpans and open the terms screen for
 * a clicked link. setLinkedHtmlText swaps each parsed link for a span that carries its trimmed
 * text and address. openTermsPage builds the activity intent from that title and address.
 */
package com.obrerel.biz.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.obrerel.ui.setting.TermsAndPrivacyActivity;
import com.galviza.obrerel.lite.R;

public class PrivacyLinks {

    public static String PRIVACY_URL = "https://www.musicapp.example/lite/privacy-policy";
    public static String EULA_URL = "https://www.musicapp.example/lite/eula";


    public static void openTermsPage(Activity activity, String title, String url) {
        if (activity == null) return;
        String privacyTitle = activity.getString(R.string.privacy_policy_title);
        Intent intent = new Intent(activity, TermsAndPrivacyActivity.class);
        // Only a title equal to the privacy policy title string gets the privacy heading; any
        // other title gets the other string.
        if (privacyTitle.equals(title)) {
            intent.putExtra("privacy_title", activity.getString(R.string.privacy_policy));
        } else {
            intent.putExtra("privacy_title", activity.getString(R.string.login_dialog_center_hint));
        }
        intent.putExtra("ndpr_url_key", url);
        activity.startActivity(intent);
    }

    public static void setLinkedHtmlText(Context context, TextView textView, String htmlTxt, PrivacyLinkListener listener) {
        textView.setText(Html.fromHtml(htmlTxt));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            String htmlStr = text.toString();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                style.removeSpan(url);
                // Positions are read from the original text, because the span was just removed
                // from the copy.
                int start = sp.getSpanStart(url);
                int end = sp.getSpanEnd(url);
                String title = htmlStr.substring(start, end);
                // Trimmed so that, for example, the link text "Privacy Policy " gives the title
                // "Privacy Policy", which openTermsPage can then match.
                if (!TextUtils.isEmpty(title)) title = title.trim();
                PrivacyLinkSpan linkSpan = new PrivacyLinkSpan(context, title, url.getURL(), listener);
                // Exclusive-inclusive means text typed at the span's end extends it, while text
                // typed at its start does not.
                style.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }
}
