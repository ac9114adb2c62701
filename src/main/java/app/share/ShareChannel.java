/*
 * Base class for share channels. It holds the request code, optional image path and bitmap, the
 * result listener and the last track tag, and provides URL normalizing and tagging for subclasses.
 * Subclasses call super.share first, so the host is rewritten before buildShareUri appends the
 * channel's getSrModel value.
 */
package app.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.obrerel.ui.share.control.ShareContent;

import okhttp3.HttpUrl;

public abstract class ShareChannel {
    protected ShareResultListener listener;
    protected String imagePath;
    protected Bitmap bitmap;
    protected int requestCode;
    protected String trackTag;
    public ShareChannel(int requestCode) {
        this.requestCode=requestCode;
    }

    public void setImagePath(String imagePath){
        this.imagePath=imagePath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** 分享操作 */
    public void share(ShareContent content, String trackTag) {
        // Stores the tag, then swaps one specific host for another in the content URL. Other
        // hosts, null content, empty URLs and parse failures leave the URL unchanged.
        this.trackTag = trackTag;
        if (content != null && !TextUtils.isEmpty(content.getUrl())) {
            try {
                HttpUrl httpUrl = HttpUrl.parse(content.getUrl());
                if (httpUrl != null && TextUtils.equals(httpUrl.host(), "www-isp.musicapp.example")) {
                    content.setUrl(httpUrl.newBuilder().host("www.musicapp.example").build().toString());
                }
            } catch (Exception e) {
            }
        }
    }

    /** 注册分享结果回调 */
    void setListener(ShareResultListener listener){
        this.listener=listener;
    }
    /** 分享结果回调 */
    public abstract void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    /** 释放相关资源 */
    public abstract void release();
    /** 当前是否安装 */
    public boolean isInstalled() {
        return true;
    }
    /** 分享模式 */
    public abstract String getSrModel();
    /** 获取 requestCode */
    public int getRequestCode() {
        return requestCode;
    }
    /** 获取 trackTag */
    public String getTrackTag() {
        return trackTag;
    }
    /** 获取 回调 */
    public ShareResultListener getListener() {
        return listener;
    }
    public Uri buildShareUri(String url){
        // Appends the subclass's srModel and a fixed srList. For example, a URL without a query
        // becomes url?srModel=byWH&srList=ANDROID for the WhatsApp channel.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("srModel", getSrModel());
        builder.appendQueryParameter("srList", "ANDROID");
        return builder.build();
    }
}
