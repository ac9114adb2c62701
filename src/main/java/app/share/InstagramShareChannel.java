/*
 * Shares to Instagram in one of two ways, reporting success as soon as either starts. When an
 * image path was set, it sends that file directly. Otherwise it builds a share card: it resolves a
 * cover URL, loads the image, picks a style, draws title and subtitle with header and logo, and
 * places the card on a blurred or faded copy of the cover. It then saves a JPEG on the io
 * scheduler and sends it from the main-thread observer. setActivity must run first because it
 * creates the CallbackManager, and release disposes the pending save.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.ImagePathUtils;
import com.obrerel.model.Artist;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Ower;
import com.obrerel.model.User;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.ImageBlurUtil;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.AppUtils2;
import com.facebook.CallbackManager;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

public class InstagramShareChannel extends ShareChannel {

    protected Activity activity;
    private CallbackManager callbackManager;
    /**
     * Holds the subscription of the latest save-and-send chain so release can dispose it; each
     * card share replaces it.
     */
    private Disposable disposable;
    /**
     * Set in prepareShareImage when no image URL was found and read later by composeShareImage to
     * decide whether to attach the header.
     */
    private boolean useDefaultImage;

    public InstagramShareChannel(int requestCode) {
        super(requestCode);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void share(ShareContent content, String trackTag) {
        super.share(content, trackTag);
        try {
            // An empty image path starts the asynchronous card flow. Any exception is swallowed
            // and skips the success call.
            if (TextUtils.isEmpty(imagePath)) {
                prepareShareImage(content);
            } else {
                shareInstagram(content);
            }
            if (listener != null) listener.onSuccess(requestCode, trackTag);
        } catch (Exception e) {
            // Ignore exception
        }
    }

    @Override
    public boolean isInstalled() {
        return AppUtils2.isAppLaunchable("com.instagram.android", activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Facebook CallbackManager, which exists only after setActivity
        // has run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        // Disposing stops a pending save or send; the activity reference is kept.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public String getSrModel() {
        return "byIG";
    }

    // 图片分享流程
    protected void prepareShareImage(ShareContent content) {
        Object shareObj = content.getShareObj();
        String iconId = "";
        // Only a ColDetail yields a cover icon id, preferring the big icon and falling back to the
        // small-or-low one; for other objects the id stays empty.
        if (shareObj instanceof ColDetail) {
            Col playlist = (ColDetail) shareObj;
            iconId = playlist.getBigIconID();
            if (TextUtils.isEmpty(iconId)) {
                iconId = playlist.getSmIconIdOrLowIconId();
            }
        }
        // If the cache builds no URL, the content's own image URL is used; if that is empty too,
        // useDefaultImage becomes true.
        String imageUrl = ItemCache.getInstance().buildMediaUrl(iconId);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = content.getImageUrl();
        }
        useDefaultImage = TextUtils.isEmpty(imageUrl);

        ShareImageHelper.loadImage(content, imageUrl, bitmap -> onImageLoaded(content, bitmap));
    }

    // 图片加载完成
    private void onImageLoaded(ShareContent content, Bitmap bitmap) {
        processShareImage(content, bitmap);
    }

    // 处理分享图片
    private void processShareImage(ShareContent content, Bitmap bitmap) {
        // A null bitmap ends the flow silently, even though share has already reported success.
        if (bitmap == null) return;
        ShareImageHelper.resolveStyle(bitmap, styleId -> onImageComposed(content, bitmap, styleId));
    }

    // 取得样式后合成图片
    private void onImageComposed(ShareContent content, Bitmap bitmap, int styleId) {
        composeShareImage(content, bitmap, styleId);
    }

    // 合成图片
    private void composeShareImage(ShareContent content, Bitmap bitmap, int styleId) {
        Object shareObj = content.getShareObj();
        String title = content.getTitle();
        String subtitle = "";
        // For collections the subtitle tries the artist name, then the owner's user name, then the
        // owner's name, then the unknown string.
        if (shareObj instanceof ColDetail) {
            Col col = (ColDetail) shareObj;
            Artist artist = col.getArtist();
            if (artist != null) subtitle = artist.getName();
            if (TextUtils.isEmpty(subtitle)) {
                Ower ower = col.getOwner();
                if (ower != null) {
                    subtitle = ower.getUserName();
                    if (TextUtils.isEmpty(subtitle)) subtitle = ower.getName();
                }
            }
            // Replaces the subtitle with a fixed string only when the share type is ARTIST and the
            // object also passes the ArtistInfo check.
            if ("ARTIST".equals(content.getShareType()) && shareObj instanceof ArtistInfo) {
                subtitle = activity.getResources().getString(R.string.on_obrerel_lite);
            }
            if (TextUtils.isEmpty(subtitle) && activity != null) subtitle = activity.getResources().getString(R.string.unknown);
        } else if (shareObj instanceof MusicFile) {
            Artist artist = ((MusicFile) shareObj).getBeArtist();
            if (artist != null) subtitle = artist.getName();
        } else if (shareObj instanceof Music) {
            Artist artist = ((Music) shareObj).getBeArtist();
            if (artist != null) subtitle = artist.getName();
        } else if (shareObj instanceof User) {
            User user = (User) shareObj;
            subtitle = user.getName();
            if (TextUtils.isEmpty(subtitle)) subtitle = user.getUserName();
        } else if (shareObj instanceof ShowDTO) {
            subtitle = ((ShowDTO) shareObj).getAuthor();
            if (TextUtils.isEmpty(subtitle) && activity != null) subtitle = activity.getResources().getString(R.string.unknown);
        } else if (shareObj instanceof Episode) {
            subtitle = ((Episode) shareObj).getAuthor();
            if (TextUtils.isEmpty(subtitle) && activity != null) subtitle = activity.getResources().getString(R.string.unknown);
        }

        // Build order: draw the content, scale it, attach the header only when a real image URL
        // was found, then attach the logo last.
        Bitmap shareImgContent = ShareImageHelper.drawContent(activity, bitmap, styleId, title, subtitle, useDefaultImage);
        Bitmap shareImgContent1_95 = ShareImageHelper.scaleContent(shareImgContent);
        Bitmap target = !useDefaultImage ? ShareImageHelper.attachHeader(ShareImageHelper.createHeader(activity), shareImgContent1_95) : shareImgContent1_95;
        Bitmap shareLogo = ShareImageHelper.createLogo(activity);
        Bitmap resultBitmap = ShareImageHelper.attachLogo(target, shareLogo);

        // In the level-2 case the cover is blurred synchronously with a dim overlay color.
        // Otherwise BitmapUtils applies alpha 15 asynchronously, and the flow continues in its
        // callback.
        if (AppUtils2.shouldShowPromptLevel2()) {
            int dimOverlay = activity.getResources().getColor(R.color.color_95000000);
            Bitmap blurBitmap = ImageBlurUtil.blurBitmap(MusicApplication.getInstance().getApplicationContext(), bitmap, 20f, 0.5f, dimOverlay);
            shareBlurred(content, resultBitmap, blurBitmap);
        } else {
            BitmapUtils.applyAlphaAsync(bitmap, 15, blurBitmap -> shareBlurred(content, resultBitmap, blurBitmap));
        }
    }

    // 分享模糊图
    private void shareBlurred(ShareContent content, Bitmap contentBitmap, Bitmap blurBitmap) {
        Bitmap lastBitmap = ShareImageHelper.drawOnBackground(activity, blurBitmap, contentBitmap);
        // Saving the JPEG runs on the io scheduler and the intent is sent from the main-thread
        // observer; the disposable is kept for release.
        disposable = Observable.<String>create(emitter -> saveShareImage(lastBitmap, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(imagePath1 -> sendInstagramIntent(content, imagePath1));
    }

    // 保存图片到本地
    private void saveShareImage(Bitmap bitmap, ObservableEmitter<String> emitter) throws Exception {
        String path = BitmapUtils.saveJpegToCache(activity, bitmap, "musicApp_shareImg_default_" + System.currentTimeMillis() + ".jpg");
        emitter.onNext(path);
    }

    // 发送 Instagram 分享 Intent
    private void sendInstagramIntent(ShareContent content, String localImagePath) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Grants the receiving app read access to the stream URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri shareUri = buildShareUri(content.getUrl());
        intent.putExtra(Intent.EXTRA_TEXT, content.getDescr() + " " + shareUri.toString());
        intent.putExtra(Intent.EXTRA_TITLE, content.getTitle());
        Uri defaultShareUri = ImagePathUtils.getShareUri(localImagePath, activity);
        // If no content URI can be made for the saved file, nothing is sent.
        if (defaultShareUri == null) return;
        intent.putExtra(Intent.EXTRA_STREAM, defaultShareUri.buildUpon().build());
        intent.setType("image/*");
        intent.setPackage("com.instagram.android");
        activity.startActivityForResult(intent, requestCode);
    }

    // 文案+图片分享
    protected void shareInstagram(ShareContent content) {
        // Direct path for a provided image path: it sets the same text, title and stream extras as
        // the card path, but uses the given file.
        if (!isInstalled() || content == null) return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_TITLE, content.getTitle());
        Uri uri = buildShareUri(content.getUrl());
        share.putExtra(Intent.EXTRA_TEXT, content.getDescr() + " " + uri.toString());
        Uri shareUri = ImagePathUtils.getShareUri(imagePath, activity);
        if (shareUri == null) return;
        share.putExtra(Intent.EXTRA_STREAM, shareUri.buildUpon().build());
        share.setType("image/*");
        share.setPackage("com.instagram.android");
        activity.startActivityForResult(share, requestCode);
    }
}
