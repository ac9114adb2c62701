/*
 * Base64-decodes a response string and AES-decrypts it with the key and cipher transformation from
 * AppConfig, returning the result as UTF-8 text.
 */
package app.network;

import android.util.Base64;

import com.obrerel.lib.util.AppConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ResponseDecryptor {

    public static String decrypt(String response, int base64Flag) {
        // Null or empty input comes back unchanged, and any decoding, key or padding failure is
        // swallowed and yields null, which callers must treat as not decrypted.
        if (response == null || response.isEmpty()) return response;
        try {
            byte[] bytes = Base64.decode(response, base64Flag);
            bytes = aesDecrypt(AppConfig.getInstance().getResponseKey(),bytes);
            return new String(bytes,"utf-8");
        } catch (Exception e) {
        }
        return null;
    }


    private static byte[] aesDecrypt(String key, byte[] encryByte) throws Exception {
        // The UTF-8 bytes of the key string are used as the raw AES key, so they must total 16, 24
        // or 32 bytes or init fails.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
        Cipher cipher = Cipher.getInstance(AppConfig.getInstance().getCipherTransformation());
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(encryByte);
    }
}
