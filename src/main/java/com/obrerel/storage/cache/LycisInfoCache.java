/*
 * Stores lyric info and lyric files on disk. Lyric info is JSON in files named
 * "<musicId>_<millis>" in one shared directory: saving deletes older files for the same song and
 * trims the rest to 100 before writing, and loading parses the first match into LycisInfo. Lyric
 * bytes are Base64-encoded, DES-encrypted with a key built from a fixed string, Base64-encoded
 * again, and written as the only file in a per-song directory; decrypt undoes these steps.
 */
package com.obrerel.storage.cache;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;

import com.obrerel.model.LycisInfo;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class LycisInfoCache {

    /**
     * Deletes misnamed files and every file for musicID, collects the others by the timestamp
     * after the last underscore, and when more than 100 remain deletes the oldest until 100 are
     * left; for example 103 valid files lose the three smallest timestamps. Files whose timestamp
     * does not parse are left alone.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void trimOldLycisFiles(File currDir, String musicID) {
        if (currDir.exists() && currDir.isDirectory()) {
            File[] currFiles = currDir.listFiles();
            //最多保留100份历史lycisFiles
            LongSparseArray<File> lycisFileMap = new LongSparseArray<>();
            List<Long> lycisFileNames = new ArrayList<>();
            for (int i = 0; i < currFiles.length; i++) {
                File file = currFiles[i];
                String name = file.getName();
                // A name with no underscore, or one only at the start, has no ID and timestamp to
                // split.
                if (name.lastIndexOf("_") <= 0) {
                    file.delete(); //本地格式不正确，直接删除
                    continue;
                }
                String fileMusicId = name.substring(0, name.lastIndexOf("_"));
                String saveTime = name.substring(name.lastIndexOf("_") + 1);
                if (musicID.equals(fileMusicId)) {
                    // Removing the song's older files leaves only the new one for findLyricFile to
                    // match.
                    file.delete(); //同一首歌的歌词信息，歌词信息要更新
                    continue;
                }
                try {
                    long ln = Long.parseLong(saveTime);
                    lycisFileNames.add(ln);
                    lycisFileMap.put(ln, file);
                } catch (Exception e) {
                    //ignore
                }
            }

            if (lycisFileNames.size() > 100) {
                Collections.sort(lycisFileNames);
                while (lycisFileNames.size() > 100) {
                    File first = lycisFileMap.get(lycisFileNames.get(0));
                    first.delete();
                    lycisFileNames.remove(0);
                }
            }
        }
    }

    /**
     * Trimming runs before the new file exists, so it never counts toward the 100 or gets deleted;
     * the write itself is asynchronous.
     */
    public static void saveTimestampedLyric(String musicId, String lycis) {
        String lyricDir = CacheFiles.getLrcInfoDir();
        CacheFiles.ensureDirectories(lyricDir);
        File currDir = new File(lyricDir);
        trimOldLycisFiles(currDir, musicId);
        String fileName = musicId + "_" + System.currentTimeMillis();
        CacheFiles.writeFileAsync(lyricDir + File.separator + fileName, lycis);
    }

    /**
     * Returns the first file whose text before the last underscore equals musicId, or null.
     */
    private static File findLyricFile(String musicId) {
        String lyricDir = CacheFiles.getLrcInfoDir();
        CacheFiles.ensureDirectories(lyricDir);
        File currDir = new File(lyricDir);
        if (currDir.exists() && currDir.isDirectory()) {
            File[] currFiles = currDir.listFiles();
            if (currFiles != null) {
                for (int i = 0; i < currFiles.length; i++) {
                    File file = currFiles[i];
                    String name = file.getName();
                    int index = name.lastIndexOf("_");
                    if (index > -1) {
                        String fileMusicId = name.substring(0, index);
                        if (musicId.equals(fileMusicId)) {
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no file matches or the file is empty.
     */
    public static LycisInfo loadLycisInfo(String musicId) {
        File pickedFile = findLyricFile(musicId);
        if (pickedFile != null) {
            String content = CacheFiles.readFileText(pickedFile);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                LycisInfo cache = gson.fromJson(content, new TypeToken<LycisInfo>() {
                }.getType());
                return cache;
            }
        }
        return null;
    }

    /**
     * Base64-encodes the input, encrypts it with the provider's default "DES" transformation, and
     * Base64-encodes the result; any Throwable yields null.
     */
    public static String encrypt(byte[] bt) {
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            return Base64.encodeToString(cipher.doFinal(Base64.encode(bt, Base64.DEFAULT)), Base64.DEFAULT);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Expects the Base64 text from encrypt as bytes and reverses it, decoding the result with the
     * platform default charset; failures are thrown.
     */
    public static String decrypt(byte[] str) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        byte[] temp = Base64.decode(str, Base64.DEFAULT);
        return new String(Base64.decode(cipher.doFinal(temp), Base64.DEFAULT));
    }

    /**
     * Builds the path from the per-song lyric directory and the stored file name, without checking
     * that it exists.
     */
    public static File getLyricFile(LycisInfo lycisInfo) {
        String dir = AppUtils3.getLrcPath(String.valueOf(lycisInfo.getMusicID()));
        return new File(dir + File.separator + lycisInfo.getLyricFileName());
    }


    /**
     * Encrypts the bytes, creates the song's directory if needed, deletes every file already in
     * it, then writes asynchronously, so each song keeps a single lyric file.
     */
    public static void saveLyricFile(String musicID, String fileName, byte[] lyrcBytes) {
        String encryptedStr = encrypt(lyrcBytes);
        String dir = AppUtils3.getLrcPath(musicID);
        File currDir = new File(dir);
        if (!currDir.exists()) {
            CacheFiles.ensureDirectories(dir);
        }
        File[] currFiles = currDir.listFiles();
        if (currFiles != null && currFiles.length > 0) {
            for (int i = 0; i < currFiles.length; i++) {
                File file = currFiles[i];
                file.delete();
            }
        }
        File lyrcFile = new File(dir, fileName);
        CacheFiles.writeFileAsync(lyrcFile.getPath(), encryptedStr);
    }


}
