/*
 * Each method picks a link for one social service: if the matching app package is installed, it
 * returns an app-specific link. Otherwise it returns a web address, or null in the second method.
 * The three methods share the same check-then-fall-back pattern, and any exception from the lookup
 * counts as not installed.
 */
package social2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SocialLinks {

    public static String getFacebookUrl(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the empty catch turns that into the fallback below.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
            if (packageInfo != null) {
                return "fb://page/100000000000001";
            }
        } catch (Exception e) {

        }
        return "https://www.facebook.com/ExampleBrand/";
    }

    public static String getInstagramUrl(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.instagram.android", 0);
            if (packageInfo != null) {
                return "http://instagram.com/_u/ExampleBrand";
            }
        } catch (Exception e) {

        }
        // Unlike the other two methods, this one has no web fallback, so callers get null when the
        // app is missing.
        return null;
    }

    public static String getTwitterUrl(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.twitter.android", 0);
            if (packageInfo != null) {
                return "twitter://user?user_id=1000000001";
            }
        } catch (Exception e) {

        }
        return "https://twitter.com/ExampleBrand?s=09";
    }
}
