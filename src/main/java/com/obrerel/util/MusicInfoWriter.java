package com.obrerel.util;

import com.google.gson.Gson;
import com.obrerel.model.MusicFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Appends the track's info to a shared .bpf file: its JSON, then the JSON's length as four
 * big-endian bytes, so a reader finds it from the end of the file.
 */
public final class MusicInfoWriter {

    private MusicInfoWriter() {
    }

    public static boolean writeMusicInfo(String path, MusicFile musicFile) {
        byte[] json = new Gson().toJson(musicFile).getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(json);
            out.write(new byte[]{(byte) (json.length >>> 24), (byte) (json.length >>> 16),
                    (byte) (json.length >>> 8), (byte) json.length});
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
