/*
 * Builds the 6-character length-and-flags field that FileCrypto.writeWithLengthFooter encodes into
 * its trailer.
 */
package app.cache;

import android.text.TextUtils;

public class FooterFormat {
    /**
     * contentSize is zero-padded to 4 digits, with negatives counted as 0, and flags to 2; e.g.
     * (57, null) gives "005700" and (7, "3") gives "000703". Sizes of 10000 or more, or flags
     * longer than 2 characters, throw IllegalStateException.
     */
    public static String formatFooter(int contentSize, String flags) {
        if (TextUtils.isEmpty(flags)) {
            flags = "00";
        } else {
            if (flags.length() == 1) {
                flags = "0" + flags;
            } else if (flags.length() > 2) {
                throw new IllegalStateException("flags' length should be <= 2");
            }
        }

        String sizeStr = null;
        if (contentSize <= 0) {
            sizeStr = "0000";
        } else if (contentSize < 10) {
            sizeStr = "000" + contentSize;
        } else if (contentSize < 100) {
            sizeStr = "00" + contentSize;
        } else if (contentSize < 1000) {
            sizeStr = "0" + contentSize;
        } else if (contentSize < 10000) {
            sizeStr = String.valueOf(contentSize);
        } else {
            throw new IllegalStateException("contentSize should be less of" + 10000);
        }
        return "" +
                sizeStr +
                flags;                       //2位flags
    }
}
