package com.obrerel.lib.util;

/**
 * Build-level settings: the feature switches of this build and the cipher used for the
 * encrypted request fields and responses (see CryptoUtils, ResponseDecryptor).
 */
public class AppConfig {

    /** This is the lite build (application id ...lite). */
    public static boolean isLite = true;
    public static boolean restrictedMode;
    public static boolean hideFollowSection;

    private static AppConfig instance;

    /** The cipher key is a placeholder: the real one is not part of this code. */
    private final String responseKey = "<AES_KEY_16BYTE>";
    private final String cipherTransformation = "AES/ECB/PKCS5Padding";

    public static synchronized void init() {
        if (instance == null) {
            instance = new AppConfig();
        }
    }

    public static AppConfig getInstance() {
        init();
        return instance;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public String getCipherTransformation() {
        return cipherTransformation;
    }
}
