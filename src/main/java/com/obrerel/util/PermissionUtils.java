package com.obrerel.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.storage.cache.StorageHelper;

import app.core.AppFlags;
import prefs.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Get missing permissions that need to be requested
     * @param activity Activity context
     * @param needNotificationPermission Whether the audio permission is checked when the Boom folder is used
     * @return List of missing permissions
     */
    public static List<String> getMissingPermissions(Context activity, boolean needNotificationPermission) {
        // Capacity 3 fits the largest branch: three media permissions on API 33+, or phone state
        // plus one storage permission below it.
        List<String> missingPermissions = new ArrayList<>(3);
        
        // A null context returns an empty list and leaves AppFlags.maxRetries unchanged.
        if (activity == null) {
            return missingPermissions;
        }

        // Android channel builds never ask for the audio permission here, whatever the caller
        // passed.
        if (AppUtils3.isAndroidChannel()){
            needNotificationPermission = false;
        }

        // Check phone state permission (below Android 10)
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q && !PermissionUtils.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)&& !AppUtils3.isAndroidChannel()) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Check storage permission
        if (!StorageHelper.isBoomFolderUsed()) {
            // Boom folder not used, need storage permission
            if (Build.VERSION.SDK_INT >= 33) {
                // On API 33+ the three media permissions are checked one by one, and each missing
                // one is added, so this branch adds 0 to 3 entries.
                if (!PermissionUtils.hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                    missingPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                }

                if (!PermissionUtils.hasPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                    missingPermissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                }

                if (!PermissionUtils.hasPermission(activity, Manifest.permission.READ_MEDIA_AUDIO)) {
                    missingPermissions.add(Manifest.permission.READ_MEDIA_AUDIO);
                }
            }else {
                String storagePermission = getStoragePermission();
                if (!PermissionUtils.hasPermission(activity, storagePermission)) {
                    missingPermissions.add(storagePermission);
                }
            }
        } else {
            // Boom folder used: only the audio permission is checked, when asked for
            if (needNotificationPermission) {
                // 712 maps to READ_MEDIA_AUDIO on scoped storage with API 33+, and to the general
                // storage permission otherwise.
                String audioPermission = getStoragePermissionByType(712);
                if (!PermissionUtils.hasPermission(activity, audioPermission)) {
                    missingPermissions.add(audioPermission);
                }
            }
        }

        // DeviceIdentifiers reads this count. While it is above zero, getImei and getDeviceId2
        // return only stored values and getImsi returns empty. Example: two missing permissions
        // set it to 2.
        AppFlags.maxRetries=missingPermissions.size();

        return missingPermissions;
    }

    /**
     * Get storage permission
     * @return Storage permission string
     */
    public static String getStoragePermission(){
        // Without scoped storage the write permission is requested, since granting it also grants
        // reading.
        if (!StorageHelper.isScopedStorage()){
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }else{
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }

    /**
     * Get storage permission by type
     * @param storageType Storage type: 711 image, 712 audio, 713 video or 714 notification
     * @return Storage permission string
     */
    public static String getStoragePermissionByType(int storageType) {
        // Notification permission for Android 13+
        if (storageType == 714) {
            // Below API 33 notifications need no runtime grant, so a storage permission is
            // returned in its place.
            if (Build.VERSION.SDK_INT >= 33) {
                return Manifest.permission.POST_NOTIFICATIONS;
            } else {
                // Below Android 13 the storage permission is returned instead
                if (!StorageHelper.isScopedStorage()) {
                    return Manifest.permission.WRITE_EXTERNAL_STORAGE;
                } else {
                    return Manifest.permission.READ_EXTERNAL_STORAGE;
                }
            }
        }
        
        // Storage permissions
        if (!StorageHelper.isScopedStorage()){
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            // Types are told apart only on scoped storage with API 33+. Elsewhere any int, even an
            // unknown one, gets a storage permission without throwing.
            if (Build.VERSION.SDK_INT < 33) {
                // Below Android 13: use READ_EXTERNAL_STORAGE for all types
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            } else {
                // Android 13+: use specific permission based on storage type
                switch (storageType) {
                    case 711:
                        return Manifest.permission.READ_MEDIA_IMAGES;
                    case 712:
                        return Manifest.permission.READ_MEDIA_AUDIO;
                    case 713:
                        return Manifest.permission.READ_MEDIA_VIDEO;
                    case 714:
                        return Manifest.permission.POST_NOTIFICATIONS;
                    default:
                        // Reached only on scoped storage with API 33+, for a type outside 711 to
                        // 714.
                        throw new IllegalArgumentException("Wrong StorageType !");
                }
            }
        }
    }

    public static boolean hasNotificationPermission(Context context){
        // Below API 33 posting notifications needs no runtime permission, so this is always true
        // there.
        return Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStoredFlag(String storagePermissionFail){
       // A key that was never stored reads as false.
       return PreferenceUtils.getBoolean(storagePermissionFail,false);

    }

    /**
     * Check if permission is granted
     * @param context Context
     * @param permission Permission string
     * @return true if permission is granted
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Open app permission settings page
     * @param activity Activity context
     * @param requestCode Request code for activity result
     */
    public static void openAppPermissionSettings(Activity activity, int requestCode) {
        // Marked before leaving for the settings screen, since coming back from it resumes the
        // activity.
        AppAdUtils.getInstance().markSkipNextResume();
        // Up to API 23 the standard app details screen is opened directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ActivityLauncher.openAppDetails(activity, requestCode);
        } else {
            // This action is not a platform one. Where no activity handles it, the standard app
            // details screen is opened instead.
            Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
            intent.putExtra("packagename", "com.galviza.obrerel.lite");
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ex) {
                ActivityLauncher.openAppDetails(activity, requestCode);
            }
        }
    }

    /**
     * Open app permission settings page (Fragment version)
     * @param fragment Fragment
     * @param requestCode Request code for activity result
     */
    public static void openAppPermissionSettingsFromFragment(Fragment fragment, int requestCode) {
        // Same flow as openAppPermissionSettings, with the result delivered to the fragment.
        AppAdUtils.getInstance().markSkipNextResume();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ActivityLauncher.openAppDetailsFromFragment(fragment, requestCode);
        } else {
            Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
            intent.putExtra("packagename", "com.galviza.obrerel.lite");
            try {
                fragment.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ex) {
                ActivityLauncher.openAppDetailsFromFragment(fragment, requestCode);
            }
        }
    }

    /**
     * Request a single permission
     * @param activity Activity context
     * @param permission Permission string
     * @param requestCode Request code
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermissionArray(activity, new String[]{permission}, requestCode);
    }

    /**
     * Request multiple permissions
     * @param activity Activity context
     * @param permissions List of permission strings
     * @param requestCode Request code
     */
    public static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        // A null or empty list sends no request.
        if (permissions != null && permissions.size() > 0) {
            String[] permissionArray = new String[permissions.size()];
            ActivityCompat.requestPermissions(activity, permissions.toArray(permissionArray), requestCode);
        }
    }

    /**
     * Request permissions array
     * @param activity Activity context
     * @param permissions Permissions array
     * @param requestCode Request code
     */
    public static void requestPermissionArray(Activity activity, String[] permissions, int requestCode) {
        // An empty array sends no request, and a null array throws.
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Save boolean flag to preferences
     * @param key Preference key
     * @param value Boolean value
     */
    public static void saveBooleanFlag(String key, boolean value) {
        PreferenceUtils.putBoolean(key, value);
    }
}
