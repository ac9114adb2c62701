package com.obrerel.util;

import android.text.TextUtils;

public class MimeTypeUtils {

    public static String getMimeType(String[] extensions) {
        new StringBuilder().append(" == ").append(JsonUtils.toJson(extensions));
        if (extensions!=null&&extensions.length!=0){
            for (String extension : extensions) {
                if(isVideoExtension(extension)){
                    return "video/*";
                }else if (isAudioExtension(extension)){
                    return "audio/*";
                }else if(isImageExtension(extension)){
                    return "image/*";
                }
            }
        }else {
            return "*/*";
        }
        return "*/*";
    }


    /**
     * Exact case-insensitive match, so the leading dot is required: ".MP3" matches, "mp3" does
     * not.
     */
    public static boolean isAudioExtension(String input) {
        String[] fields = {".mp3", ".ogg", ".wav", ".aac", ".flac", ".m4a",".amr","audio/*"};
        for (String a:fields) {
            if (a.equalsIgnoreCase(input)){
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the audio and video checks, this is a substring test on the lowercased input, so
     * "cover.JPG" and "image/png" both match.
     */
    public static boolean isImageExtension(String input) {
        if (TextUtils.isEmpty(input))return false;
        String[] fields = {"png", "gif", "jpg", "jpeg","bmp", "webp","image","image/*"};
        for (String a:fields) {
            if (input.toLowerCase().contains(a)){
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoExtension(String input) {
        String[] fields = {".mp4", ".rmvb", ".rm", ".mpg", ".avi",".mpeg",".flv",".ts","video/*"};
        for (String a:fields) {
            if (a.equalsIgnoreCase(input))return true;
        }
        return false;
    }

}
