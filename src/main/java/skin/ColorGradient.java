/*
 * Maps a fraction in 0..1 to a colour by blending linearly between coloured stops at ascending
 * positions. A new instance uses a seven-stop rainbow that runs from red back to red. Static
 * helpers rewrite a colour's alpha byte, and interpolateColors builds a throwaway two-stop
 * gradient to blend two colours.
 */
package skin;

import android.graphics.Color;

public class ColorGradient {
    public static final int[] DEFAULT_COLORS;
    public static final float[] DEFAULT_POSITIONS;
    /**
     * Stored by reference without copying, so default instances share the static arrays; colors
     * must have an entry for every position index.
     */
    private int[] colors;
    private float[] positions;

    static {
        int[] defaultColors = new int[7];
        defaultColors[1] = Color.YELLOW;
        defaultColors[3] = Color.CYAN;
        defaultColors[4] = Color.BLUE;
        defaultColors[5] = Color.MAGENTA;
        defaultColors[6] = Color.RED;
        defaultColors[2] = Color.GREEN;
        defaultColors[0] = Color.RED;
        DEFAULT_COLORS = defaultColors;
        DEFAULT_POSITIONS = new float[]{0.0f, 0.16f, 0.33f, 0.5f, 0.67f, 0.84f, 1.0f};
    }

    public ColorGradient() {
        this.colors = DEFAULT_COLORS;
        this.positions = DEFAULT_POSITIONS;
    }

    public static int withAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int withAlphaFraction(float alphaFraction, int color) {
        // Clamps the scaled alpha to 0..255 and places it in the top byte over the colour's RGB
        // bits, so 0.5 gives alpha 127.
        return (Math.min(255, Math.max(0, (int) (255.0f * alphaFraction))) << 24) + (color & 16777215);
    }

    public static int interpolateColors(int a, int b, float f) {
        ColorGradient g = new ColorGradient();
        g.setColors(new int[]{a, b});
        g.setPositions(new float[]{0.0f, 1.0f});
        return g.getColorAt(f);
    }

    public static int withScaledAlpha(float alphaFraction, int color) {
        // Unlike withAlphaFraction, this does not clamp; the cast truncates, so 0.5 gives alpha
        // 127.
        return withAlpha((int) (alphaFraction * 255.0f), color);
    }

    public float inverseLerp(float value, float start, float end) {
        return (value - start) / (end - start);
    }

    public int getColorAt(float f) {
        if (f >= 1.0f) {
            return this.colors[this.colors.length - 1];
        }
        // Finds the first stop at or past f and blends it with the stop before it. With the
        // defaults, f 0.25 stops at 0.33 and mixes yellow and green at about 0.53.
        for (int i = 0; i < this.positions.length; i++) {
            if (f <= this.positions[i]) {
                if (i == 0) {
                    return this.colors[0];
                }
                int a = this.colors[i - 1];
                int b = this.colors[i];
                return blendColors(a, b, inverseLerp(f, this.positions[i - 1], this.positions[i]));
            }
        }
        // Reached only when every position is below f, as with custom stops ending under 1 or a
        // NaN f; -1 is opaque white.
        return -1;
    }

    public int blendColors(int c1, int c2, float f) {
        int red1 = Color.red(c1);
        int green1 = Color.green(c1);
        int blue1 = Color.blue(c1);
        // Adding 0.5 before truncation rounds each channel, and alpha is forced to 255. For
        // example, red 255 blended to 0 at 0.5 gives 128.
        int blendedRed = (int) ((Color.red(c2) - red1) * f + 0.5d + red1);
        return Color.argb(255, blendedRed, (int) ((Color.green(c2) - green1) * f + 0.5d + green1), (int) ((Color.blue(c2) - blue1) * f + 0.5d + blue1));
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }
}
