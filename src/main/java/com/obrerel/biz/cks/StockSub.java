/*
 * Keeps remote configuration strings and a config version in a private SharedPreferences file,
 * reached through a lazily created singleton. saveConfig takes a CKSBean's map of strings and
 * stores each entry only if its value has the same count of every placeholder as the local default
 * string for that key. It then records the bean's version.
 */
package com.obrerel.biz.cks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.net.ConfBean;

import java.util.Map;

public class StockSub {
    SharedPreferences preferences;

    /**
     * The holder class creates INSTANCE on the first call, and JVM class initialization makes that
     * thread-safe.
     */
    static StockSub getInstance(){
        return StockSub.InstanceHolder.INSTANCE;
    }

    private StockSub() {
        preferences = MusicApplication.getInstance().getSharedPreferences("obrerelLite_Stock",Context.MODE_PRIVATE);
    }

    private static final class InstanceHolder{
        private static final StockSub INSTANCE = new StockSub();
    }

    String getConfString(String key){
        return preferences.getString(key, null);
    }

    void putConfString(String key, String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but getConfString sees the new value at once.
        editor.apply();
    }

    void clearPrefs(){
        preferences.edit().clear().apply();
    }

    long getConfigVersion(){
        return preferences.getLong("config_version",0);
    }

    void putConfigVersion(long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("config_version",value);
        editor.apply();
    }

    void saveConfig(ConfBean.CKSBean conf) {

        Map<String ,String> ms =  conf.getConfStrings();
        for (Map.Entry<String,String> entry:
             ms.entrySet()) {
            if(hasSamePlaceholders(entry.getKey(),entry.getValue()))
                putConfString(entry.getKey(),entry.getValue());
        }
        // The version is stored even when every entry was rejected.
        putConfigVersion(conf.getVersion());
    }

    // A remote value is accepted only if it carries the same placeholders as the default string.
    private static boolean hasSamePlaceholders(String key, String remoteValue){
        String defStr = StringResourceManager.getInstance().getLocalStock().getString(key);
        for (int i = 0;i<PlaceHolder.values().length;i++){
            PlaceHolder p = PlaceHolder.values()[i];
            // Any mismatch in count for any placeholder rejects the value.
            boolean res = countPlaceholders(defStr,p) == countPlaceholders(remoteValue, p);
            if(!res)
                return false;
        }
        return true;

    }

    // Counts how often the placeholder occurs in the string.
    private static int countPlaceholders(String defStr, PlaceHolder ph){
        // A null or empty string counts as zero, so a missing default matches only remote values
        // without placeholders.
        if(TextUtils.isEmpty(defStr)) return 0;
        String temp = defStr.replaceAll(ph.regStr, "");
        // Example: "a%1$sb%1$s" has length 10 and becomes "ab" of length 2, so (10-2)/4 gives 2.
        return (defStr.length()-temp.length())/ph.rawStr.length();
    }

    private enum PlaceHolder{
        PH1("{$targetNumber}", "\\{\\$targetNumber\\}"),
        /**
         * regStr escapes rawStr because $, { and } are regex metacharacters.
         */
        PH2("%1$s", "%1\\$s");
        String rawStr;
        String regStr;

        PlaceHolder(String rawStr, String regStr) {
            this.rawStr = rawStr;
            this.regStr = regStr;
        }
    }

}
