// Stand-in for AutoSize (not served by any registry): no density adaptation; reports whether it was initialised.
package me.jessyan.autosize;

public final class AutoSize {
    private AutoSize() {
    }

    public static boolean checkInit() {
        return AutoSizeConfig.getInstance().getApplication() != null;
    }
}
