/*
 * Sets the image and visibility of an ImageView from short account-type codes. Each of the three
 * methods maps its code to a drawable and hides the view for codes it does not handle.
 */
package promo.config;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galviza.obrerel.lite.R;

/**
 * 根据帐号类型设置图标
 */
public class VipIconUtils {

    public static void applyPremiumIcon(ImageView view, String vipInfo,int termDay, int termType) {
        // For "T", termType 7 always gets the 30-minute icon. Otherwise termDay 2 or more picks
        // the 110 variant and anything lower picks the 60 one; for example, termDay 1 gives 60.
        if ("T".equals(vipInfo)) {
            if(termType==7){
                view.setImageResource(R.drawable.user_vip_premium_30min);
            }else{
                view.setImageResource(termDay >= 2 ? R.drawable.bg_user_premium_110 : R.drawable.bg_user_premium_60);
            }
            view.setVisibility(View.VISIBLE);
        }else if ("PL".equals(vipInfo)) {
            view.setImageResource(termDay >= 2 ? R.drawable.bg_user_premium_lite_110 : R.drawable.bg_user_premium_lite_60);
            view.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the view's layout space, whereas applyVipBadge uses GONE.
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static boolean applyVipBadge(ImageView view, String vipInfo, int termType) {
        // "T" with termType 7 falls through to the else branch and is hidden.
        if ("T".equals(vipInfo) && termType != 7) {
            view.setImageResource(R.drawable.user_vip_p);
            view.setVisibility(View.VISIBLE);
        } else if ("PL".equals(vipInfo)) {
            view.setImageResource(R.drawable.user_vip_p_lite);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setImageResource(0);
            view.setVisibility(View.GONE);
        }
        // Reports the visibility just set, so callers learn whether a badge is shown.
        return view.getVisibility() == View.VISIBLE;
    }

    public static void applyAccountTypeIcon(ImageView view, String userType) {
        if (TextUtils.isEmpty(userType)) {
            view.setImageResource(0);
            view.setVisibility(View.INVISIBLE);
        } else if ("P".equals(userType)) {
            view.setImageResource(R.drawable.personal_icon);
            view.setVisibility(View.VISIBLE);
        } else if ("O".equals(userType)) {
            view.setImageResource(R.drawable.organization_icon);
            // A non-empty userType other than "P" or "O" matches no branch and leaves the view
            // unchanged.
            view.setVisibility(View.VISIBLE);
        }
    }
}
