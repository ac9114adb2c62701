/*
 * Obscures and restores files by XORing a head block of each file with a key from resolveKey, and
 * marks processed files with trailing footers. The three copy paths (copyToCacheDescriptor,
 * xorCopy, copyToTempPath) XOR only the first headLength bytes and copy the rest unchanged. XOR
 * with the same key undoes itself, so one routine serves both directions. writeFooter and
 * writeWithLengthFooter instead rewrite the head in place and append a trailer, and readFooterByte
 * reads the last 40 bytes back to tell which state a file is in. copyToCacheDescriptor and
 * copyToTempPath share the static input and output fields.
 */
package app.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.CryptoUtils;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.DeviceIdentifiers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileCrypto {

    /**
     * Shared by copyToCacheDescriptor and copyToTempPath; each of them closes and clears whatever
     * streams an earlier call left here before opening new ones.
     */
    private static FileInputStream input;
    private static FileOutputStream output;
    /**
     * Size in bytes of the trailing marker: 40 ASCII digits, all '0' or all '1'.
     */
    private static final int footerLength = 40;

    /** The XORed head block: 512 KB, or 1 MB for a file of 1 MB or more, and never longer than the file. */
    private static int headLength(File file) {
        // For example, a 300 KB file gives 300 KB (the whole file), a 700 KB file gives 512 KB,
        // and a 3 MB file gives 1 MB.
        return (int) Math.min(file.length(), file.length() < 0x100000 ? 0x80000 : 0x100000);
    }

    /**
     * Writes a copy of file, with its head XORed, into the app's private storage under name, then
     * reopens that copy and returns its descriptor; returns null if opening the streams or reading
     * the head throws.
     */
    private static FileDescriptor copyToCacheDescriptor(File file, String name, String from) {
        int l = headLength(file);
        Context context = MusicApplication.getInstance();
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {

            }
            output = null;
        }

        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
            input = null;
        }
        int i;
        byte[] bytes;
        try {
            // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
            output = context.openFileOutput(name, Context.MODE_PRIVATE);
            input = new FileInputStream(file);
            bytes = new byte[l];
            // read may return fewer than l bytes, so the loop below fills the rest one byte at a
            // time; at end of file read() gives -1, which is stored as 0xFF.
            i = input.read(bytes, 0, l);
            while (i < l) {
                bytes[i] = (byte) input.read();
                i++;
            }
            String key = resolveKey(from);
            int keyLen = key.length();
            i = 0;
            while (i < l) {
                // The char is XORed with the byte and the cast keeps the low 8 bits, so the key
                // repeats every keyLen bytes; e.g. byte 0x41 with key char '3' (0x33) gives 0x72,
                // and a second pass turns it back into 0x41.
                bytes[i] = (byte) (key.charAt(i % keyLen) ^ bytes[i]);
                i++;
            }
            output.write(bytes, 0, l);

            // Bytes after the head are copied unchanged in 8 KB chunks.
            bytes = new byte[8192];
            try {
                while (true) {
                    i = input.read(bytes);
                    if (i != -1) {
                        output.write(bytes, 0, i);
                    } else {
                        break;
                    }
                }
            } catch (IOException ex) {
                // 拷贝出错时仍返回已写出的缓存文件
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ex1) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ex1) {
                }
            }
            // The returned descriptor belongs to this stream, so the stream is held in a static
            // field and must stay open while the caller uses the descriptor.
            descriptorInput = context.openFileInput(name);
            return descriptorInput.getFD();
        } catch (IOException e) {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex1) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex1) {
            }
            return null;
        }
    }

    /**
     * Applies the same head XOR as copyToCacheDescriptor, but into streams the caller supplies. It
     * closes both streams itself, returns true once the input is exhausted, and returns false on
     * any read or write error.
     */
    private static boolean xorCopy(File file, FileInputStream is, FileOutputStream os, String from) {
        int l = headLength(file);
        byte[] bytes;
        int i;
        try {
            bytes = new byte[l];
            i = is.read(bytes, 0, l);
            while (i < l) {
                bytes[i] = (byte) is.read();
                i++;
            }
            String key = resolveKey(from);
            int keyLen = key.length();
            i = 0;
            while (i < l) {
                bytes[i] = (byte) (key.charAt(i % keyLen) ^ bytes[i]);
                i++;
            }
            os.write(bytes, 0, l);
            bytes = new byte[8192];
            try {
                while (true) {
                    i = is.read(bytes);
                    if (i != -1) {
                        os.write(bytes, 0, i);
                    } else {
                        // Returning inside the try still runs the finally block, so both streams
                        // are closed on success as well.
                        return true;
                    }
                }
            } catch (IOException ex) {
                return false;
            } finally {
                try {
                    os.close();
                } catch (IOException ex1) {
                }
                try {
                    is.close();
                } catch (IOException ex1) {
                }
            }
        } catch (IOException e) {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex1) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex1) {
            }
            return false;
        }
    }

    public static FileDescriptor openCacheDescriptor(File file, String from) {
        return copyToCacheDescriptor(file, "", from);
    }

    public static boolean transformStream(File file, FileInputStream is, FileOutputStream os, String from) {
        return xorCopy(file, is, os, from);
    }

    private static FileInputStream descriptorInput;

    /**
     * Writes a head-XORed copy of source to the path formed from the external cache directory
     * value and returns that path. It returns null if opening the streams or reading the head
     * throws. An error in the tail copy still returns the path.
     */
    public static String copyToTempPath(File source) {
        String targetStr = AppUtils3.getExternalCacheDir() + "";
        int l = headLength(source);
        byte[] bytes;
        int i;
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
            }
            output = null;
        }

        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
            input = null;
        }
        try {
            // false means the target is overwritten, not appended to.
            output = new FileOutputStream(new File(targetStr), false);
            input = new FileInputStream(source);
            bytes = new byte[l];
            i = input.read(bytes, 0, l);
            while (i < l) {
                bytes[i] = (byte) input.read();
                i++;
            }
            // This always passes the empty tag, so the key comes from the first branch of
            // resolveKey.
            String from = "";
            String key = resolveKey(from);
            int keyLen = key.length();
            i = 0;
            while (i < l) {
                bytes[i] = (byte) (key.charAt(i % keyLen) ^ bytes[i]);
                i++;
            }
            output.write(bytes, 0, l);

            byte[] buf = new byte[8192];
            try {
                while (true) {
                    i = input.read(buf);
                    if (i != -1) {
                        output.write(buf, 0, i);
                    } else {
                        break;
                    }
                }
            } catch (IOException ex) {
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ex1) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ex1) {
                }
            }
        } catch (IOException e) {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex1) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex1) {
            }
            return null;
        }
        return targetStr;
    }

    /**
     * Compares from against each branch in order, and the first match wins. An empty from yields
     * the device IMEI when one is available, and an empty key otherwise.
     */
    private static String resolveKey(String from) {
        String key;
        if ("".equals(from)) {
            String imei = DeviceIdentifiers.getInstance().getImei();
            if (!TextUtils.isEmpty(imei)) {
                key = !TextUtils.isEmpty(imei) ? imei : "default234";
            } else {
                key = "";
            }
        } else if ("".equals(from)) {
            key = "";
        } else if ("".equals(from)) {
            key = "default234";
        } else if ("".equals(from)) {
            key = "";
        } else {
            key = "";
        }
        return key;
    }


    /**
     * 对文件头部做异或，并在文件末尾写入由40个'0'组成的footer；已有'0' footer的文件跳过
     */
    public static void writeFooter(File file, String s, String from) {
        if (!file.exists()) {
            return;
        }
        RandomAccessFile rfile = null;
        try {
            rfile = new RandomAccessFile(file, "");
            // b is '0' for an all-'0' footer, '1' for an all-'1' footer, and null when the last 40
            // bytes are mixed or hold other bytes. A file under 40 bytes makes this call throw,
            // and the catch below then leaves the file untouched.
            Byte b = readFooterByte(file, rfile);
            if (b == null || b != 0x30) {//检查footer，已经写过了
                byte[] bytes = readXoredContent(file, from);
                if (bytes == null) return;
                rfile.seek(0);
                rfile.write(bytes);
                // When there is no recognizable footer, s is appended left-padded with '0' to at
                // least 10 characters ("123" becomes "0000000123") before the 40-byte footer. A
                // short s therefore grows the file by 50 bytes.
                if (b == null) {
                    rfile.seek(file.length());
                    int need = 10 - s.length();
                    if (need > 0) {
                        for (int i = 0; i < need; i++) {
                            s = "0" + s;
                        }
                    }
                    rfile.writeBytes(s);
                } else {
                    // An all-'1' footer is overwritten in place with '0's, so the file length
                    // stays the same.
                    rfile.seek(file.length() - footerLength); // 注意是40
                }
                rfile.writeBytes("0000000000000000000000000000000000000000");
            }
        } catch (Exception e) {
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * XORs the head, then appends a trailer: the encoded coverStr, the encoded 6-character
     * length-and-flags field from FooterFormat, and 40 '0's. It does not check for an existing
     * footer, so each call XORs the head again and appends another trailer.
     */
    public static void writeWithLengthFooter(File file, String coverStr, String from) {
        if (!file.exists()) {
            return;
        }
        RandomAccessFile rfile = null;
        try {
            rfile = new RandomAccessFile(file, "");
            byte[] bytes = readXoredContent(file, from);
            if (bytes == null) return;
            rfile.seek(0);
            rfile.write(bytes);//第一步：写回异或后的文件头

            rfile.seek(file.length());

            bytes = CryptoUtils.encodeToBytes(coverStr);
            rfile.write(bytes);//第二步：在文件末尾写入coverStr

            int len = bytes.length;
            // len counts the encoded bytes, not the characters of coverStr. At 10000 or more,
            // formatFooter throws after the head and the coverStr bytes are already written, and
            // the catch leaves the file in that state.
            rfile.write(ContentCodec.encode(FooterFormat.formatFooter(len, null)).getBytes());//第三步：写入长度+flags

            rfile.writeBytes("0000000000000000000000000000000000000000");//第四步：写入40个'0'的footer

        } catch (Exception e) {
        } finally {
            try {
                if (rfile != null) {
                    rfile.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the last 40 bytes and returns their common value when all are '0' or all are '1', else
     * null. For example, forty '0's give 0x30, while thirty-nine '0's and a '1' give null. On a
     * file under 40 bytes the seek or the read throws.
     */
    private static Byte readFooterByte(File file, RandomAccessFile rfile) throws IOException {
        rfile.seek(file.length() - footerLength); // 注意是40
        Byte b = null;
        byte[] bytes = new byte[footerLength]; // 40个字节的长度
        rfile.readFully(bytes);
        for (byte aByte : bytes) {//校验
            if (aByte == '1' || aByte == '0') {
                if (b == null) {
                    b = aByte;
                } else if (b == '1') {
                    if (aByte != '1') {
                        return null;
                    } else {
                        b = aByte;
                    }
                } else if (b == '0') {
                    if (aByte != '0') {
                        return null;
                    } else {
                        b = aByte;
                    }
                }
            } else {
                return null;
            }
        }
        return b;
    }

    /**
     * Returns null on any failure, such as a missing or too short file, as well as for an invalid
     * footer.
     */
    public static Byte readFooterFlag(File file) {
        RandomAccessFile rfile = null;
        Byte b = null;
        try {
            rfile = new RandomAccessFile(file, "");
            b = readFooterByte(file, rfile);

        } catch (Exception e) {
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (IOException e) {
                }
            }
        }
        return b;
    }


    /**
     * Reads the head block the same way the copy methods do and returns it XORed; the file itself
     * is not changed here. Only close() in the finally block can still throw.
     */
    private static byte[] readXoredContent(File file, String from) throws IOException {
        int l = headLength(file);
        byte[] bytes = new byte[l];
        FileInputStream ris = null;
        try {
            ris = new FileInputStream(file);
            int i = ris.read(bytes, 0, l);
            while (i < l) {
                bytes[i] = (byte) ris.read();
                i++;
            }
            String key = resolveKey(from);
            int keyLen = key.length();
            i = 0;
            while (i < l) {
                bytes[i] = (byte) (key.charAt(i % keyLen) ^ bytes[i]);
                i++;
            }
            return bytes;
        } catch (Exception e) {
            // 出错时返回null，调用方不写回文件头也不写footer
        } finally {
            if (ris != null) {
                ris.close();
            }
        }
        return null;
    }

    /**
     * Returns true when the file opens and one read does not throw. An empty file counts as
     * readable, since read() then returns -1.
     */
    public static boolean isReadable(File file) {
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            input.read();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Returns "" unless the bean type is "MUSIC", in which case the item is cast to MusicFile. A
     * song that is not third-party falls back to "" when getBpSuffix is empty.
     */
    public static String getFileSuffix(Item music) {
        String fileSuffix = "";
        if ("MUSIC".equals(music.getBeanType())) {
            MusicFile temp = (MusicFile) music;
            // A third-party song uses its own suffix
            if (temp.isThirdPartMusic()) {
                fileSuffix = temp.getThirdPartSuffix();
            } else if (!TextUtils.isEmpty(temp.getBpSuffix())) {
                fileSuffix = temp.getBpSuffix();
            }
        }
        return fileSuffix;
    }

}
