package indicatorutil;

import android.content.Context;

/**
 * Size helpers of the tab indicators.
 */
public class IndicatorUiUtil {

    public static int dipToPx(Context context, double dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
