package com.obrerel.lib.util;

import android.util.Base64;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's field cipher: AES with AppConfig's key and transformation, carried as Base64 text
 * (no line breaks). ResponseDecryptor reads server answers in the same form.
 */
public class CryptoUtils {

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(AppConfig.getInstance().getCipherTransformation());
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    private static byte[] key() {
        return AppConfig.getInstance().getResponseKey().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encodeToBytes(String text) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key()).doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        return ByteArrayEncoder.encode(encodeToBytes(text));
    }

    /** The inverse of encrypt; null when the text is not in that form. */
    public static String decrypt(String encrypted) {
        try {
            byte[] bytes = Base64.decode(encrypted, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key()).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The parameters as one JSON object, encrypted. */
    public static String encryptParams(Map<String, String> params) {
        return encrypt(new JSONObject(params).toString());
    }

    /**
     * Encrypts a whole stream with a key made from the two parts (the MD5 of their join). Both
     * streams are closed. Returns false if anything fails.
     */
    public static boolean encrypt(InputStream in, OutputStream out, String keyPart1, String keyPart2) {
        try (InputStream input = in;
             OutputStream output = new CipherOutputStream(out,
                     cipher(Cipher.ENCRYPT_MODE, MessageDigest.getInstance("MD5")
                             .digest((keyPart1 + keyPart2).getBytes(StandardCharsets.UTF_8))))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
