/*
 * Static helpers that connect web pages to native screens. They turn a WebBean's nparams JSON into
 * typed beans with Gson, read marker query parameters such as bp_wvt, bp_bgc, bp_noc and bp_ncmds
 * out of page URLs, and start the web, feedback or account activities. Each URL getter tries three
 * sources in turn: the decoded query parameter, then a manual split of the encoded query, then the
 * regex map from getParameters. isNCWeb, built on getJsVersionFromUrl, decides which web activity
 * goToWebViewWithHtmlJS opens. Share entry points act only when the activity is a
 * TransBaseActivity with a share manager, and no state is kept between calls.
 */
package com.obrerel.ui.mall.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.CryptoUtils;
import com.obrerel.model.ColDetail;
import com.obrerel.model.LoginStatusBean;
import com.obrerel.model.Music;
import com.obrerel.model.NativeBase64ImageBean;
import com.obrerel.model.NativeBaseBean;
import com.obrerel.model.NativeColBean;
import com.obrerel.model.NativeFeedbackBean;
import com.obrerel.model.NativeFollowerBean;
import com.obrerel.model.NativeGetAndPlayBean;
import com.obrerel.model.NativeGoShareBean;
import com.obrerel.model.NativeImageBean;
import com.obrerel.model.NativeInsertMusicListBean;
import com.obrerel.model.NativeNewWebBean;
import com.obrerel.model.NativePlayMusicBean;
import com.obrerel.model.NativePlayMusicListBean;
import com.obrerel.model.NativePreBean;
import com.obrerel.model.NativeRemoteActionBean;
import com.obrerel.model.NativeShareFbBean;
import com.obrerel.model.NativeShareUrlBean;
import com.obrerel.model.NativeShareWpBean;
import com.obrerel.model.NavigationBean;
import com.obrerel.model.SetPassDataBean;
import com.obrerel.model.SubPageBean;
import com.obrerel.model.UWNCWebViewShareBean;
import com.obrerel.model.User;
import com.obrerel.model.Video;
import com.obrerel.model.WebBean;
import com.obrerel.model.WebEvlEvent;
import com.obrerel.model.WebLoginBean;
import com.obrerel.storage.cache.StorageHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.activity.UWNCWebActivity;
import com.obrerel.ui.setting.FeedbackActivity;
import com.obrerel.ui.web.WebViewCommonActivity;
import com.obrerel.util.RoyalHostManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.share.ShareCallbackManager;
import app.share.ShareDialogs;

/**
 * Has no fields; every method is static and works only on its arguments and the singletons it
 * calls.
 */
public class WebManager {

    /**
     * Delegates the whole decision to the RoyalHostManager singleton; this method adds no null or
     * format check of its own.
     */
    public static boolean isRightUrl(String url) {
        return RoyalHostManager.getInstance().isHostAllowed(url);
    }

    /**
     * Parses the WebBean's nparams into this bean type. Returns null for a null bean, missing
     * nparams, or JSON that Gson cannot map. The other parse*Bean parsers below, and parseNavigationBean, parseLoginBean
     * and parseLoginStatusBean, follow this same contract for their own types.
     */
    public static UWNCWebViewShareBean parseMixedShareBean(WebBean bean, Gson gson) {
        UWNCWebViewShareBean model = null;
        if (bean == null) {
            return null;
        }
        // parsePauseFlag assigns getNparams to a JsonObject, so the element here is an object and
        // toString gives its compact JSON text.
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                // The anonymous subclass keeps the generic argument at runtime, so getType returns
                // the concrete bean type; named subclasses such as AppletsInfoTypeToken work the
                // same way.
                Type type = new com.google.gson.reflect.TypeToken<UWNCWebViewShareBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    /**
     * Returns TRUE only when nparams has isPause equal to the number 1, FALSE for any other
     * integer, and null for a null bean, missing nparams or an unusable value.
     */
    public static Boolean parsePauseFlag(WebBean bean) {
        JsonObject object = null;
        if (bean != null) {
            object = bean.getNparams();
        }
        if (object != null) {
            try {
                // Example: {"isPause":0} gives FALSE. A missing isPause makes get return null so
                // getAsInt throws, and {"isPause":"x"} fails number parsing; both cases end in the
                // catch and return null.
                return object.get("isPause").getAsInt() == 1;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static NativePlayMusicBean parseNativePlayMusicBean(WebBean bean, Gson gson) {
        NativePlayMusicBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new com.google.gson.reflect.TypeToken<NativePlayMusicBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativePlayMusicListBean parseNativePlayMusicListBean(WebBean bean, Gson gson) {
        NativePlayMusicListBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new com.google.gson.reflect.TypeToken<NativePlayMusicListBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static String appendParamToUrl(String url, String key, String value) throws URISyntaxException {
        Uri uri = Uri.parse(url);
        //新建Uri.Builder来创建新的Uri
        Uri.Builder builder = uri.buildUpon();

        //增加参数
        builder.appendQueryParameter(key, value);
        //最后，将带有新的参数的URI转换成字符串
        return builder.build().toString();
    }

    /**
     * Stage one reads the decoded value through Uri. Stage two scans the still-encoded query and
     * returns the first non-empty bp_wvt= pair as is, without percent-decoding. Stage three reads
     * the regex map from getParameters, where the last duplicate wins. A null url makes Uri.parse
     * throw, and the outer catch returns null.
     */
    public static String getJsVersionFromUrl(String url) {
        String jsVersion = null;
        try {
            // An exception here, for example getQueryParameter on an opaque URI such as mailto:x,
            // skips both fallbacks and goes straight to the outer catch.
            Uri uri = Uri.parse(url);
            jsVersion = uri.getQueryParameter("bp_wvt");
            // isEmpty treats "" like null, so "?bp_wvt=" falls through to the next stage instead
            // of returning at once.
            if (!TextUtils.isEmpty(jsVersion)) {
                return jsVersion;
            }
            try {
                String paramString = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(paramString)) {
                    // Splitting only on '&' keeps any '=' inside a value, and startsWith needs the
                    // key at the start of a pair, so a pair like xbp_wvt=1 is not matched.
                    String[] params = paramString.split("&");
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            if (param.startsWith("bp_wvt=")) {
                                jsVersion = param.replace("bp_wvt=", "");
                                new StringBuilder().append("bp_wvt : ").append(jsVersion);
                                if (!TextUtils.isEmpty(jsVersion)) {
                                    return jsVersion;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            Map<String, String> paramsMap = getParameters(url);
            if (paramsMap != null && paramsMap.size() > 0) {
                jsVersion = paramsMap.get("bp_wvt");
            }

        } catch (Exception ignored) {
        }
        return jsVersion;
    }

    /**
     * Same three-stage lookup as getJsVersionFromUrl, but for bp_bgc; the value is returned as
     * unvalidated text, and a missing or empty value gives null or "" in the same way.
     */
    public static String getBackgroundFromUrl(String url) {
        String command = null;
        try {
            Uri uri = Uri.parse(url);
            command = uri.getQueryParameter("bp_bgc");
            if (!TextUtils.isEmpty(command)) {
                return command;
            }
            try {
                String paramString = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(paramString)) {
                    String[] params = paramString.split("&");
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            if (param.startsWith("bp_bgc=")) {
                                command = param.replace("bp_bgc=", "");
                                new StringBuilder().append("bp_bgc : ").append(command);
                                if (!TextUtils.isEmpty(command)) {
                                    return command;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
            Map<String, String> paramsMap = getParameters(url);
            if (paramsMap != null && paramsMap.size() > 0) {
                command = paramsMap.get("bp_bgc");
            }
        } catch (Exception ignored) {

        }
        return command;
    }

    /**
     * Uses the same three stages for bp_ncmds, except that every candidate passes through
     * CryptoUtils.decrypt before the emptiness test, so only a value that decrypts to non-empty
     * text returns early. Stage two also URL-decodes its match as UTF-8 and keeps looping, so the
     * last bp_ncmds= pair is the one decrypted. A null or empty url returns null before any
     * parsing.
     */
    public static String getNativeCommands(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String command = null;
        try {
            Uri uri = Uri.parse(url);
            command = uri.getQueryParameter("bp_ncmds");
            // Decrypt runs even when getQueryParameter returned null; how null is handled is up to
            // CryptoUtils, and any exception it throws skips both fallbacks via the outer catch.
            command = CryptoUtils.decrypt(command);
            if (!TextUtils.isEmpty(command)) {
                return command;
            }
            try {
                String paramString = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(paramString)) {
                    String[] params = paramString.split("&");
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            if (param.startsWith("bp_ncmds=")) {
                                command = param.replace("bp_ncmds=", "");
                                // URLDecoder also turns each '+' into a space, and a malformed '%'
                                // escape throws IllegalArgumentException, which the inner catch
                                // absorbs before stage three runs.
                                command = URLDecoder.decode(command, "utf-8");
                                new StringBuilder().append("bp_ncmds : ").append(command);
                            }
                        }
                    }
                    // Runs after the loop whether or not a pair matched; with no match, command
                    // still holds the stage-one result, and that is what gets decrypted.
                    command = CryptoUtils.decrypt(command);
                    if (!TextUtils.isEmpty(command)) {
                        return command;
                    }
                }
            } catch (Exception ignored) {
            }
            //正则兜底处理，用ndk加密字符串可能存在原字符串带有“=”，匹配正则表达式会丢失部分字符的问题，
            // 所以到最后兜底用正则表达式匹配，用来规避加密串和正则表达式匹配问题
            Map<String, String> paramsMap = getParameters(url);
            if (paramsMap != null && paramsMap.size() > 0) {
                command = paramsMap.get("bp_ncmds");
                // If the map has no bp_ncmds key, command is null here and decode throws
                // NullPointerException; the outer catch then returns that null. The emptiness
                // check below keeps decrypt from seeing an empty decoded value.
                command = URLDecoder.decode(command, "utf-8");
                if (!TextUtils.isEmpty(command)) {
                    command = CryptoUtils.decrypt(command);
                }
            }
        } catch (Exception e) {

        }
        return command;
    }

    /**
     * Same three-stage lookup as getJsVersionFromUrl, for bp_noc, returning the raw text or null
     * or "" as described there; the local appleId only carries that value.
     */
    public static String getNoCache(String url) {
        String appleId = null;
        try {
            Uri uri = Uri.parse(url);
            appleId = uri.getQueryParameter("bp_noc");
            if (!TextUtils.isEmpty(appleId)) {
                return appleId;
            }
            try {
                String paramString = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(paramString)) {
                    String[] params = paramString.split("&");
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            if (param.startsWith("bp_noc=")) {
                                appleId = param.replace("bp_noc=", "");
                                new StringBuilder().append("bp_noc : ").append(appleId);
                                if (!TextUtils.isEmpty(appleId)) {
                                    return appleId;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            Map<String, String> paramsMap = getParameters(url);
            if (paramsMap != null && paramsMap.size() > 0) {
                appleId = paramsMap.get("bp_noc");
            }
        } catch (Exception e) {
        }
        return appleId;
    }

    /**
     * Returns null for a null or empty url; otherwise it returns a map, possibly empty, of every
     * key=value pair the regex finds. Values are not URL-decoded. A key repeated later overwrites
     * the earlier value but keeps its first position in the LinkedHashMap.
     */
    public static Map<String, String> getParameters(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Map<String, String> parameters = null;
        try {
            String PATTERN = "(\\?|&+)(.+?)=([^&]*)";
            Pattern compiledPattern = Pattern.compile(PATTERN);
            Matcher matcher = compiledPattern.matcher(url);
            parameters = new LinkedHashMap<>();
            // find() resumes after the previous match, and each value stops before the next '&',
            // so that '&' is free to start the following pair.
            while (matcher.find()) {
                parameters.put(matcher.group(2), matcher.group(3));
            }
        } catch (Exception e) {
        }
        return parameters;
    }


    /**
     * A null context is ignored; otherwise FeedbackActivity.start receives the from tag unchanged.
     */
    public static void startFeedbackActivity(Context context, String from) {
        if (context == null) {
            return;
        }
        FeedbackActivity.start(context, from);
    }

    /**
     * Opens UWNCWebActivity with the page url and a caller-chosen function key under the extras
     * uwnc_web_key_url and ACCOUNTFUNCTION_KEY. No FLAG_ACTIVITY_NEW_TASK is added, and Android
     * expects that flag when an activity is started from a non-Activity context, so an Activity
     * should be passed here.
     */
    public static void startAccountAcitivity(Context context, String url,
                                             String key) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UWNCWebActivity.class);
        intent.putExtra("uwnc_web_key_url", url);
        intent.putExtra("ACCOUNTFUNCTION_KEY", key);
        context.startActivity(intent);
    }

    /**
     * Same launch as startAccountAcitivity with the function key fixed to IamanArtist. The
     * SourceEvtData extra is added only when from is non-null, so it may be absent in the started
     * activity.
     */
    public static void startIamArtistActivity(Context context, String url,
                                              SourceEvtData from) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UWNCWebActivity.class);
        intent.putExtra("uwnc_web_key_url", url);
        intent.putExtra("ACCOUNTFUNCTION_KEY", "IamanArtist");
        if (from != null) {
            intent.putExtra("SOURCE_EVTDATA_KEY", from);
        }
        context.startActivity(intent);
    }


    public static void goToWebViewWithHtmlJS(Context context, String url, SourceEvtData... sourceEvtDatas) {
        Bundle mbd = new Bundle();
        // Source data is attached only when exactly one value is passed; with none, or with two or
        // more, the bundle carries no SOURCE_EVTDATA_KEY.
        if (sourceEvtDatas != null && sourceEvtDatas.length == 1) {
            mbd.putSerializable("SOURCE_EVTDATA_KEY", sourceEvtDatas[0]);
        }
        Class<?> mClass;
        if (isNCWeb(url)) {
            mClass = UWNCWebActivity.class;
            mbd.putString("uwnc_web_key_url", url);
        } else {
            mClass = WebViewCommonActivity.class;
            mbd.putString("url_key", url);
        }
        ActivityLauncher.startActivity(context, mClass, mbd);
    }

    /**
     * Deserialises params into a ColDetail and hands it to ShareDialogs.shareCol. Nothing is shown
     * unless the activity is a TransBaseActivity whose getShareManager returns non-null. A Gson
     * mismatch or an exception inside the dialog call is swallowed, so the caller gets no signal
     * either way.
     */
    public static void enterMusicSetActivity(Activity activity,
                                             JsonObject params, Gson gson, ShareActionListener shareActionListener) {

        if (activity == null || params == null) {
            return;
        }
        String json = params.toString();
        try {
            Type type = new com.google.gson.reflect.TypeToken<ColDetail>() {
            }.getType();
            ColDetail model = gson.fromJson(json, type);
            if (model != null) {
                ShareCallbackManager shareManager = null;
                if (activity instanceof TransBaseActivity) {
                    shareManager = ((TransBaseActivity) activity).getShareManager();
                }
                if (shareManager != null) {
                    ShareDialogs.shareCol(activity, shareManager, model, null, shareActionListener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as enterMusicSetActivity, but params become a Music passed to
     * ShareDialogs.shareMusic.
     */
    public static void enterMusicDetailActivity(Activity activity,
                                                JsonObject params, Gson gson, ShareActionListener shareActionListener) {

        if (activity == null || params == null) {
            return;
        }
        String json = params.toString();
        try {
            Type type = new com.google.gson.reflect.TypeToken<Music>() {
            }.getType();
            Music model = gson.fromJson(json, type);
            if (model != null) {
                ShareCallbackManager shareManager = null;
                if (activity instanceof TransBaseActivity) {
                    shareManager = ((TransBaseActivity) activity).getShareManager();
                }
                if (shareManager != null) {
                    ShareDialogs.shareMusic(activity, shareManager, model, null, shareActionListener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void enterMusicAlbumActivity(Activity activity,
                                               JsonObject params, Gson gson) {
        if (activity == null || params == null || !params.has("URL")) {
            return;
        }
        String URL = params.get("URL").getAsString();
        if (!TextUtils.isEmpty(URL)) {
        }
    }

    /**
     * Same flow as enterMusicSetActivity, but params become a User passed to
     * ShareDialogs.shareUser.
     */
    public static void enterUserDetailActivity(Activity activity,
                                               JsonObject params, Gson gson, ShareActionListener shareActionListener) {
        if (activity == null || params == null) {
            return;
        }
        String json = params.toString();
        try {
            Type type = new com.google.gson.reflect.TypeToken<User>() {
            }.getType();
            User model = gson.fromJson(json, type);
            if (model != null) {
                ShareCallbackManager shareManager = null;
                if (activity instanceof TransBaseActivity) {
                    shareManager = ((TransBaseActivity) activity).getShareManager();
                }
                if (shareManager != null) {
                    // The boolean argument tells shareUser whether the shared uid equals the
                    // current uid. If getCurrentUid() returns null, equals throws and the catch
                    // drops the dialog without notice; a null model uid just gives false.
                    ShareDialogs.shareUser(activity, shareManager, model, UserManager.getInstance().getCurrentUid().equals(model.getUid()), null, shareActionListener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as enterMusicSetActivity, but params become a Video passed to
     * ShareDialogs.shareVideo.
     */
    public static void enterVideoDetailActivity(Activity activity,
                                                JsonObject params, Gson gson, ShareActionListener shareActionListener) {

        if (activity == null || params == null) {
            return;
        }
        String json = params.toString();
        try {
            Type type = new com.google.gson.reflect.TypeToken<Video>() {
            }.getType();
            Video model = gson.fromJson(json, type);
            if (model != null) {
                ShareCallbackManager shareManager = null;
                if (activity instanceof TransBaseActivity) {
                    shareManager = ((TransBaseActivity) activity).getShareManager();
                }
                if (shareManager != null) {
                    ShareDialogs.shareVideo(activity, shareManager, model, null, shareActionListener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes the page text straight to ShareDialogs.shareUwncUrl without parsing it. Empty text
     * returns early, and a null activity fails the instanceof test, so nothing happens in either
     * case.
     */
    public static void handlePageInfo(Activity activity, String pageDetailInfo, ShareActionListener shareActionListener) {
        if (TextUtils.isEmpty(pageDetailInfo)) {
            return;
        }
        ShareCallbackManager shareManager = null;
        if (activity instanceof TransBaseActivity) {
            shareManager = ((TransBaseActivity) activity).getShareManager();
        }
        if (shareManager != null) {
            ShareDialogs.shareUwncUrl(activity, shareManager, pageDetailInfo, shareActionListener);
        }
    }

    /**
     * Reads the framework dimen named status_bar_height through its resource id; a null context
     * throws NullPointerException.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // If the lookup finds nothing, resourceId is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException to the caller; no default height is substituted.
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * Downloads and decodes the image synchronously on the calling thread, and on the Android main
     * thread the network call throws, so the result is null. A malformed address, an I/O failure
     * or undecodable data also gives null.
     */
    public static Drawable loadDrawableFromUrl(String pic) {
        Drawable mDre = null;
        try {
            URL url = new URL(pic);
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream is = url.openStream()) {
                mDre = Drawable.createFromStream(is, "image.jpg");
            }

        } catch (Exception ignored) {
        }
        return mDre;
    }

    /**
     * Renders the drawable at its intrinsic size onto a new bitmap. It returns null for a null
     * drawable, or when createBitmap rejects the size, as with the -1 width and height a
     * ColorDrawable reports.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
            int height = drawable.getIntrinsicHeight();
            Bitmap.Config config;
            // Only fully opaque drawables get RGB_565, which drops alpha but uses 2 bytes per
            // pixel instead of 4. For example, a 100x50 image needs 10,000 bytes rather than the
            // 20,000 it would need with ARGB_8888.
            config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;

            bitmap = Bitmap.createBitmap(width, height, config);

            Canvas canvas = new Canvas(bitmap);
            // A drawable paints inside its bounds, so without setBounds the draw call would cover
            // an empty rectangle and leave the bitmap blank.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } catch (Exception ignored) {

        }
        return bitmap;
    }

    /**
     * Expects a data URL such as "data:image/png;base64,<payload>" and decodes only the text
     * between the first and second comma. Input without a comma throws
     * ArrayIndexOutOfBoundsException, invalid Base64 or null input also throws, and all of these
     * end in the catch with null. decodeByteArray itself returns null for bytes that are not an
     * image.
     */
    public static Bitmap decodeBase64Bitmap(String base64Data) {
        Bitmap bitmap = null;
        try {
            String base64Photo = base64Data.split(",")[1];
            byte[] bytes = Base64.decode(base64Photo, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception ignored) {

        }
        return bitmap;
    }


    /**
     * Replaces the alpha byte of an ARGB color with alpha scaled from 0..1 to 0..255, truncating
     * and clamping. Example: alpha 0.5 gives (int)127.5 = 127 = 0x7F, so color 0xFF336699 becomes
     * 0x7F336699. Alpha 1.2 clamps to 0xFF, and any negative alpha clamps to 0x00.
     */
    public static int alphaColor(float alpha, int color) {
        // Shifting 255 left by 24 sets the sign bit, so fully opaque results are negative ints,
        // which is the normal ARGB encoding.
        int alphaBits = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        color = 0x00ffffff & color;
        // After the mask the alpha and RGB bits do not overlap, so this addition never carries and
        // acts like a bitwise OR.
        return alphaBits + color;
    }

    /**
     * Under scoped storage it reports true without any check. Otherwise it only checks whether the
     * application context already holds WRITE_EXTERNAL_STORAGE and does not request the
     * permission.
     */
    public static boolean hasStoragePermission() {
        if (StorageHelper.isScopedStorage()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(MusicApplication.getInstance(),
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From here on the parsers use the imported TypeToken instead of the fully qualified name; the
     * Type they produce is the same.
     */
    public static NativeFeedbackBean parseNativeFeedbackBean(WebBean bean, Gson gson) {
        NativeFeedbackBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeFeedbackBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeFollowerBean parseNativeFollowerBean(WebBean bean, Gson gson) {
        NativeFollowerBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeFollowerBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static SetPassDataBean parseSetPassDataBean(WebBean bean, Gson gson) {
        SetPassDataBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<SetPassDataBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeGetAndPlayBean parseNativeGetAndPlayBean(WebBean bean, Gson gson) {
        NativeGetAndPlayBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeGetAndPlayBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeRemoteActionBean parseNativeRemoteActionBean(WebBean bean, Gson gson) {
        NativeRemoteActionBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeRemoteActionBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeShareFbBean parseShareFbBean(WebBean bean, Gson gson) {
        NativeShareFbBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeShareFbBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeShareUrlBean parseNativeShareUrlBean(WebBean bean, Gson gson) {
        NativeShareUrlBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeShareUrlBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeShareWpBean parseNativeShareWpBean(WebBean bean, Gson gson) {
        NativeShareWpBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeShareWpBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static WebEvlEvent parseWebEvlEvent(WebBean bean, Gson gson) {
        WebEvlEvent model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<WebEvlEvent>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeImageBean parseNativeImageBean(WebBean bean, Gson gson) {
        NativeImageBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeImageBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeBase64ImageBean parseNativeBase64ImageBean(WebBean bean, Gson gson) {
        NativeBase64ImageBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeBase64ImageBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeGoShareBean parseNativeGoShareBean(WebBean bean, Gson gson) {
        NativeGoShareBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeGoShareBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static SubPageBean parseSubPageBean(WebBean bean, Gson gson) {
        SubPageBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<SubPageBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeBaseBean parseNativeBaseBean(WebBean bean, Gson gson) {
        NativeBaseBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeBaseBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeColBean parseNativeColBean(WebBean bean, Gson gson) {
        NativeColBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeColBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeInsertMusicListBean parseNativeInsertMusicListBean(WebBean bean, Gson gson) {
        NativeInsertMusicListBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeInsertMusicListBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativePreBean parseNativePreBean(WebBean bean, Gson gson) {
        NativePreBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativePreBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NativeNewWebBean parseNewWebBean(WebBean bean, Gson gson) {
        NativeNewWebBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<NativeNewWebBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static NavigationBean parseNavigationBean(WebBean bean, Gson gson) {
        NavigationBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String Gettab=jsonElement.toString();
                try {
                    Type type = new TypeToken<NavigationBean>() {}.getType();
                    model = gson.fromJson(Gettab, type);
                } catch (Exception ignored) {
                }
        }
        return model;
    }

    public static WebLoginBean parseLoginBean(WebBean bean, Gson gson) {
        WebLoginBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<WebLoginBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    public static LoginStatusBean parseLoginStatusBean(WebBean bean, Gson gson) {
        LoginStatusBean model = null;
        if (bean == null) {
            return null;
        }
        JsonElement jsonElement = bean.getNparams();
        if (jsonElement != null) {
            String json = jsonElement.toString();
            try {
                Type type = new TypeToken<LoginStatusBean>() {
                }.getType();
                model = gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    /**
     * True only when bp_wvt resolves to exactly "1"; values such as "01", " 1" or "true" give
     * false, and an empty or null url returns false before any parsing.
     */
    public static boolean isNCWeb(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String isNC = getJsVersionFromUrl(url);
        return "1".equals(isNC);
    }
}
