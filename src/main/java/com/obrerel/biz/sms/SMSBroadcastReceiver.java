/*
 * Listens for incoming SMS broadcasts and decodes each message part. When a part's text contains
 * "Your Confirmation Code is", it keeps only the digits and posts them on LiveEventBus under the
 * key "verification code".
 */
package com.obrerel.biz.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    public final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(smsReceivedAction)) {
            Bundle bundleExtras = intent.getExtras();
            // The "pdus" extra holds one raw byte array per message part. Without it there is
            // nothing to decode.
            Object[] pdus = (Object[]) bundleExtras.get("pdus");
            if (pdus == null) {
                return;
            }
            // Parts are checked one at a time, so a phrase split across two parts of a long
            // message is not matched.
            for (Object pdu : pdus) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                String msg = smsMessage.getDisplayMessageBody();
                if(!TextUtils.isEmpty(msg)&&msg.contains("Your Confirmation Code is")){
                    String code = "";
                    if (!TextUtils.isEmpty(msg)) {
                        // Deleting every non-digit keeps all the digits of the body in order. For
                        // example, "Your Confirmation Code is 4821." becomes "4821", but any other
                        // digits in the text are joined onto it.
                        String regEx = "[^0-9]";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(msg);
                        String prices = m.replaceAll("").trim();
                        code = prices;
                    }
                    // VerifyCodeActivity listens under this key and fills its boxes with the code
                    LiveEventBus.get("verification code").post(code);
                }
            }
        }
    }
}
