/*
 * Holds one char constant, computed once in a static initializer.
 */
package app.util.codes;

public class Codes {
    public static final char CODE_POINT;

    public Codes() {
    }

    static {
        CODE_POINT = Character.MAX_VALUE & 4103;
    }
}
