/*
 * Holds the code and message of an ad failure, and decides which codes to ignore for each source.
 * isIgnorableError returns true only for "GO", "GM" or "GO-AM-App" with code 0, 2 or 3. For
 * example, ("GM", 3) gives true, while ("FB", 3) and ("GO", 1) give false.
 */
package ads;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdErrorFilter {
    /**
     * The three Google sources share one list instance.
     */
    private static final HashMap<String, List<Integer>> allowedErrors = new HashMap<>();

    static {
        List<Integer> allowedGo = Arrays.asList(0, 2, 3);
        allowedErrors.put("GO", allowedGo);
        allowedErrors.put("GM", allowedGo);
        allowedErrors.put("GO-AM-App", allowedGo);
    }

    public static boolean isIgnorableError(String source, int code) {
        List<Integer> list = allowedErrors.get(source);
        if (list != null && list.contains(code)) {
            return true;
        }
        return false;
    }

    private int code;
    private String message;

    public AdErrorFilter(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
